/*
 * Produces signal-strength measurements: init builds an empty one, and start stamps its date and
 * then, every two seconds, reads one sample from Wi-Fi when a Wi-Fi network is connected or from
 * the cell radio otherwise. Each sample is appended to the measurement's signal, whose metrics are
 * recomputed, and the same measurement object is emitted again after each sample. The polling
 * comes from Observable.interval, so the stream never completes by itself; the caller ends it by
 * disposing or limiting it.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.ClientInformation;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.signal.Signal;
import be.soldara.bipt.qos3.android_plugin.models.signal.SignalMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.signal.SignalSample;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SignalTestHelper extends TestHelper<SignalMeasurement> {

    private Context context;
    // 2s
    private static final long INTERVAL = 2000L;

    public SignalTestHelper(Context c) {
        this.context = c;
    }

    /**
     * Leaves data null; start later reads the signal through the access network rather than
     * through this data.
     */
    public SignalMeasurement init(
            Measurement.ModeEnum mode,
            AccessNetwork accessNetwork,
            Location location,
            ClientInformation clientInformation) {

        SignalMeasurement measurement = new SignalMeasurement();
        measurement.setMode(mode);
        measurement.setAccessNetwork(accessNetwork);
        measurement.setLocation(location);
        measurement.setClientInformation(clientInformation);
        measurement.setData(null);

        return measurement;
    }

    /**
     * Expects the access network to carry data with a signal already set, since both are read
     * without checks on every tick. The date is set at subscription, and the first sample arrives
     * one interval later because interval waits a full period before its first tick.
     */
    public Observable<SignalMeasurement> start(SignalMeasurement measurement) {
        return setDate(measurement)
            .flatMap(m -> collectSamples())
            .map(s -> {
                Signal signal = measurement.getAccessNetwork().getData().getSignal();
                // The list grows by one sample per tick for as long as the stream runs.
                signal.getSamples().add(s);
                signal.computeMetrics();

                return measurement;
            });
    }

    /**
     * The tick value is ignored; each tick only triggers a fresh read.
     */
    private Observable<SignalSample> collectSamples() {
        return Observable
                .interval(INTERVAL, TimeUnit.MILLISECONDS)
                .map(e -> collectSample());
    }

    private SignalSample collectSample() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network's state picks the source, so a connected Wi-Fi wins even when
        // mobile data is also up.
        NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        SignalSample sample;

        if (activeNetwork.isConnected()) {
            sample = getWifiSignalData();
        }
        else {
            sample = getCellSignalData();
        }

        return sample;
    }

    private SignalSample getWifiSignalData() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        SignalSample sample = new SignalSample();

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // The RSSI is stored both as the generic dBm and as the Wi-Fi specific RSSI, so readers of
        // either field see it.
        sample.setDbm((long) wifiInfo.getRssi());
        sample.setRssiWifi((long) wifiInfo.getRssi());
        sample.setLinkSpeed((long) wifiInfo.getLinkSpeed());

        // Frequency is read only from Lollipop on; on older devices it stays unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sample.setFrequency((long) wifiInfo.getFrequency());
        }

        return sample;
    }

    private SignalSample getCellSignalData()  throws SecurityException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SignalSample sample = new SignalSample();

        // A null cell list, or one holding no recognised cell types, returns a sample with no
        // fields set.
        List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();

        if (cellInfoList != null) {
            // Each matching cell overwrites the sample's fields, so with several cells listed the
            // later ones replace earlier values, and fields a later cell type does not set keep an
            // earlier cell's values.
            for (final CellInfo info : cellInfoList) {
                if (info instanceof CellInfoLte) {
                    final CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        sample.setAsuLevel((long) lte.getAsuLevel());
                        sample.setDbm((long) lte.getDbm());
                        sample.setLevel((long) lte.getLevel());
                        sample.setString(lte.toString());
                    }
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // Only available >= API 26
                        sample.setCqi((long) lte.getCqi());
                        sample.setRsrp((long) lte.getRsrp());
                        sample.setRsrq((long) lte.getRsrq());
                        sample.setRssnr((long) lte.getRssnr());
                    }
                }
                else if (info instanceof CellInfoGsm) {
                    final CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        sample.setAsuLevel((long) gsm.getAsuLevel());
                        sample.setDbm((long) gsm.getDbm());
                        sample.setLevel((long) gsm.getLevel());
                        sample.setString(gsm.toString());
                    }
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && info instanceof CellInfoWcdma) {
                    final CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
                    sample.setAsuLevel((long) wcdma.getAsuLevel());
                    sample.setDbm((long) wcdma.getDbm());
                    sample.setLevel((long) wcdma.getLevel());
                    sample.setString(wcdma.toString());
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&  info instanceof CellInfoCdma) {
                    final CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
                    sample.setAsuLevel((long) cdma.getAsuLevel());
                    sample.setDbm((long) cdma.getCdmaDbm());
                    sample.setDbm((long) cdma.getDbm());
                    sample.setLevel((long) cdma.getLevel());
                    sample.setString(cdma.toString());
                }
            }
        }

        return sample;
    }
}
