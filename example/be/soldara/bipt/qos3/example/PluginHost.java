package be.soldara.bipt.qos3.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import be.soldara.bipt.qos3.android_plugin.storage.PreferencesStorage;
import be.soldara.bipt.qos3.stubs.StandInServers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Cordova host under Robolectric, as a phone would run the app: CordovaActivity creates
 * Qos3Plugin from config.xml, the stand-in servers run on loopback and the plugin's controller and
 * collector settings point at them, and the phone has a SIM, Wi-Fi, a last location and the
 * plugin's permissions. It also plays Android's part where a job needs it.
 */
public class PluginHost {
    public final CordovaActivity activity;
    public final Application app;
    public final CordovaWebView webView;
    public final CordovaPlugin plugin;
    public final StandInServers servers;

    public PluginHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
        // appView is made by init(), which loadUrl calls.
        activity.loadUrl("about:blank");
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        webView = (CordovaWebView) appView.get(activity);
        plugin = webView.getPluginManager().getPlugin("Qos3Plugin");

        servers = new StandInServers().start();
        PreferencesStorage preferences = new PreferencesStorage(app);
        preferences.set(PreferencesStorage.KEY_CONTROLLER, servers.controller());
        preferences.set(PreferencesStorage.KEY_COLLECTOR, servers.collector());

        setPhoneState();
    }

    private void setPhoneState() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("20610");
        shadowOf(telephony).setSimOperatorName("Example Mobile");
        shadowOf(telephony).setNetworkOperatorName("Example Mobile");

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);

        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setRssi(-61);
        shadowOf(wifiInfo).setLinkSpeed(144);
        shadowOf(wifiInfo).setFrequency(5180);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50.8503);
        location.setLongitude(4.3517);
        location.setAccuracy(12f);
        location.setAltitude(76);
        location.setBearing(90f);
        location.setSpeed(1.5f);
        location.setTime(System.currentTimeMillis());
        setLastLocation(location);

        // the permissions that the app asks for in its manifest, which are those of Qos3Plugin
        try {
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets (or, with null, clears) the last known location. */
    public void setLastLocation(Location location) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Hands one call to the plugin, as cordova.exec does through PluginManager.exec. */
    public Call call(String action, JSONArray args, Consumer<PluginResult> onResult) throws JSONException {
        Call call = new Call(action, webView, onResult);
        try {
            call.accepted = plugin.execute(action, args, call);
            if (!call.accepted) call.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
        } catch (JSONException e) {
            call.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            call.error(e.getMessage());
        }
        return call;
    }

    public Call call(String action, Object... args) throws JSONException {
        return call(action, new JSONArray(java.util.Arrays.asList(args)), result -> { });
    }

    /**
     * Answers the pending permission request, as the user would: every permission granted, or
     * the first one denied.
     */
    public void answerPermissionRequest(boolean grant) throws InterruptedException {
        // The plugin asks from Cordova's thread pool. Robolectric records the request before
        // Activity.requestPermissions takes it and sets mHasCurrentPermissionsRequest, which the
        // last answer cleared, so the flag tells when the recorded request is the pending one.
        for (int i = 0; i < 100 && !ReflectionHelpers.<Boolean>getField(activity, "mHasCurrentPermissionsRequest"); i++) {
            Thread.sleep(50);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            results[0] = PackageManager.PERMISSION_DENIED;
        }
        // as Activity's dispatch of the answer does, so that a later request is asked again
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public List<JobInfo> pendingJobs() {
        return ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    /**
     * Starts every pending scheduled job's service, as the platform does when its time comes, and
     * gives the services, which the platform may stop.
     */
    @SuppressWarnings("unchecked")
    public List<JobService> startPendingJobs() throws ClassNotFoundException {
        List<JobService> started = new ArrayList<>();
        for (JobInfo job : pendingJobs()) {
            Class<? extends JobService> serviceClass = (Class<? extends JobService>) Class.forName(job.getService().getClassName());
            JobService service = Robolectric.buildService(serviceClass).create().get();
            service.onStartJob((android.app.job.JobParameters) null);
            started.add(service);
        }
        return started;
    }

    public void stop() throws Exception {
        servers.stop();
    }

    /** The callback of one call: it keeps every result the plugin sends for it. */
    public static class Call extends CallbackContext {
        public final String action;
        public boolean accepted;
        private final Consumer<PluginResult> onResult;
        private final LinkedBlockingQueue<PluginResult> queue = new LinkedBlockingQueue<>();
        private final List<PluginResult> results = new ArrayList<>();
        private boolean finished;

        Call(String action, CordovaWebView webView, Consumer<PluginResult> onResult) {
            super(action, webView);
            this.action = action;
            this.onResult = onResult;
        }

        /** Like Cordova's CallbackContext, a result after the last one is dropped. */
        @Override
        public void sendPluginResult(PluginResult result) {
            synchronized (results) {
                if (finished) return;
                finished = !result.getKeepCallback();
                results.add(result);
            }
            onResult.accept(result);
            queue.add(result);
        }

        /** The next result, or null after the time limit. */
        public PluginResult next(long seconds) throws InterruptedException {
            return queue.poll(seconds, TimeUnit.SECONDS);
        }

        /** Waits within the time limit for the last result (keepCallback false); null if none came. */
        public PluginResult last(long seconds) throws InterruptedException {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
            PluginResult result;
            do {
                result = queue.poll(Math.max(0, end - System.nanoTime()), TimeUnit.NANOSECONDS);
            } while (result != null && result.getKeepCallback());
            return result;
        }

        public List<PluginResult> results() {
            synchronized (results) {
                return new ArrayList<>(results);
            }
        }
    }

    /** A result's payload as the JavaScript side gets it: a string's text, else its JSON. */
    public static String message(PluginResult result) {
        if (result.getMessageType() == PluginResult.MESSAGE_TYPE_NULL) return null;
        return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
    }
}
