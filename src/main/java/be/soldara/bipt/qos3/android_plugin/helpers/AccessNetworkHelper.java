/*
 * Builds a snapshot of the device's current access network: local IP, provider, carrier, roaming
 * flag, cell id and a coarse technology class. getAccessNetwork fills the snapshot by calling
 * IpHelper, ProviderHelper and the two private probes in turn. The probes throw AbortedException
 * when coarse location permission is missing or there is no active network, and since nothing
 * catches it here, no partial snapshot is ever returned. The stored context serves every
 * system-service and permission lookup.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import be.soldara.bipt.qos3.android_plugin.exceptions.AbortedException;
import be.soldara.bipt.qos3.android_plugin.models.Aborted;
import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.AccessNetworkData;

import java.util.List;
import java.util.Locale;

public class AccessNetworkHelper {
    private Context context;

    public AccessNetworkHelper(Context context) {
        this.context = context;
    }

    /**
     * The data probe runs before the technology probe, so a missing location permission is
     * reported ahead of a missing network when both apply.
     */
    public AccessNetwork getAccessNetwork() throws AbortedException {
        IpHelper ipHelper = new IpHelper();
        ProviderHelper providerHelper = new ProviderHelper(this.context);

        AccessNetwork accessNetwork = new AccessNetwork();
        accessNetwork.setIp(ipHelper.getIpData());
        accessNetwork.setProvider(providerHelper.getProvider());
        accessNetwork.setData(getAccessNetworkData());
        accessNetwork.setTechnology(getNetworkType());

        return accessNetwork;
    }

    /**
     * Classifies the active network; mobile networks are classified by their lowercased subtype
     * name, e.g. "HSPA+" becomes "hspa+" and maps to _4G, while a subtype found in none of the
     * lists falls back to CELLULAR.
     */
    private AccessNetwork.TechnologyEnum getNetworkType() throws AbortedException {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Having no active network at all aborts; UNKNOWN is only used for an active network of a
        // type not listed below.
        if (networkInfo == null) throw new AbortedException("errors.nonetwork", Aborted.ReasonEnum.TECHNICAL_ERROR);

        AccessNetwork.TechnologyEnum networkType;
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                networkType = AccessNetwork.TechnologyEnum.ETHERNET;
                break;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                networkType = AccessNetwork.TechnologyEnum.WIFI;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // Locale.US keeps lowercasing independent of the device language, so the literal
                // comparisons below match on every locale.
                String subtype = networkInfo.getSubtypeName().toLowerCase(Locale.US);
                // Tests run top to bottom: "hspa" lands in 3G while "hspa+" only matches the 4G
                // list, and any subtype starting with "cdma" counts as 3G.
                if (subtype.equals("gsm") || subtype.equals("gprs") || subtype.equals("edge") || subtype.equals("2g")) {
                    networkType = AccessNetwork.TechnologyEnum._2G;
                } else if (subtype.startsWith("cdma") || subtype.equals("umts") || subtype.equals("1xrtt") || subtype.equals("ehrpd") || subtype.equals("hsupa") || subtype.equals("hsdpa") || subtype.equals("hspa") || subtype.equals("3g")) {
                    networkType = AccessNetwork.TechnologyEnum._3G;
                } else if (subtype.equals("lte") || subtype.equals("lte_ca") || subtype.equals("umb") || subtype.equals("hspa+") || subtype.equals("4g")) {
                    networkType = AccessNetwork.TechnologyEnum._4G;
                } else {
                    networkType = AccessNetwork.TechnologyEnum.CELLULAR;
                }
                break;
            default:
                networkType = AccessNetwork.TechnologyEnum.UNKNOWN;
                break;
        }

        return networkType;
    }

    /**
     * Carrier and roaming are set before the permission check, but when that check throws the
     * partly filled object is discarded.
     */
    private AccessNetworkData getAccessNetworkData() throws AbortedException {
        TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        AccessNetworkData data = new AccessNetworkData();

        try {
            data.setCarrier(tm.getNetworkOperatorName());
        } catch (NullPointerException e) {
            data.setCarrier(null);
        }
        data.setRoaming(tm.isNetworkRoaming());

        // Cell ID needs coarse location permission
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new AbortedException("errors.permission.network", Aborted.ReasonEnum.TECHNICAL_ERROR);
        }
        List<CellInfo> cellInfos = tm.getAllCellInfo();
        // 0 remains the cell id when the cell list is null or empty, or the first cell is of an
        // unhandled type; it is still stored, as the string "0".
        int cid = 0;
        if (cellInfos != null && cellInfos.size() > 0) {
            CellInfo cellInfo = cellInfos.get(0);

            // Only the first reported cell is inspected. The WCDMA branch is gated on API 18, so
            // on older devices a WCDMA cell matches no branch and keeps cid 0.
            if (cellInfo instanceof CellInfoGsm) { // 2G
                cid = ((CellInfoGsm) cellInfo).getCellIdentity().getCid();
            } else if (cellInfo instanceof CellInfoLte) { // 4G
                cid = ((CellInfoLte) cellInfo).getCellIdentity().getCi();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) { // 3G (API 18)
                cid = ((CellInfoWcdma) cellInfo).getCellIdentity().getCid();
            } else if (cellInfo instanceof CellInfoCdma) { // 3G
                // For CDMA the base station id is recorded as the cell id.
                cid = ((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId();
            }
        }
        data.setCellId(Integer.toString(cid));

        return data;
    }
}
