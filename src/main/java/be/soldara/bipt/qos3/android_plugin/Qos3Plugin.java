/*
 * Bridges JavaScript calls from a Cordova web view to the app's native measurement, storage,
 * scheduling and permission code. execute maps each action name to a private handler and reads
 * that handler's arguments by position from the JSON array. Nearly every handler then moves its
 * work onto Cordova's thread pool and answers later through the CallbackContext. The shared
 * Jackson ObjectMapper reads JSON arguments into model objects and writes results back as JSON
 * text. Streaming handlers send each item with the callback kept open and end with a plain "OK",
 * while single-shot handlers answer once. Besides the mapper, two fields carry state between
 * calls: the callback of a pending permission request and the subscription of the running signal
 * test.
 */
package be.soldara.bipt.qos3.android_plugin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import be.soldara.bipt.qos3.android_plugin.converters.ModeEnumConverter;
import be.soldara.bipt.qos3.android_plugin.converters.RatingEnumConverter;
import be.soldara.bipt.qos3.android_plugin.converters.UserInputEnumConverter;
import be.soldara.bipt.qos3.android_plugin.helpers.DelayTestHelper;
import be.soldara.bipt.qos3.android_plugin.helpers.LocationHelper;
import be.soldara.bipt.qos3.android_plugin.helpers.SignalTestHelper;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.UserInput;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.signal.SignalMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.views.Views;
import be.soldara.bipt.qos3.android_plugin.orchestrators.ManualTestOrchestrator;
import be.soldara.bipt.qos3.android_plugin.storage.Achievement;
import be.soldara.bipt.qos3.android_plugin.storage.AchievementStorage;
import be.soldara.bipt.qos3.android_plugin.storage.BackgroundSenderService;
import be.soldara.bipt.qos3.android_plugin.storage.PreferencesStorage;
import be.soldara.bipt.qos3.android_plugin.storage.Result;
import be.soldara.bipt.qos3.android_plugin.storage.ResultSender;
import be.soldara.bipt.qos3.android_plugin.storage.ResultStorage;
import be.soldara.bipt.qos3.android_plugin.storage.StatisticsStorage;
import be.soldara.bipt.qos3.android_plugin.test.BackgroundTestSchedulerService;
import be.soldara.bipt.qos3.android_plugin.test.TestClient;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each action handler builds its own storage, helper or sender object for that call and releases
 * it when the stream ends, so those objects are never shared between calls or threads.
 */
public class Qos3Plugin extends CordovaPlugin {
    private static final String TAG = "Qos3Plugin";
    /**
     * hasPermisssion checks all six of these, and a request always asks for the whole set with
     * request code 0, even when only one is missing.
     */
    private String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };
    /**
     * Callback of the most recent permission request that had to ask the user. A newer request
     * replaces it, and onRequestPermissionResult answers through whichever one is stored at that
     * moment.
     */
    private CallbackContext callbackContext;
    /**
     * Subscription of the most recently started signal test, kept so stopSignalTest can end it. It
     * is written and read on pool threads.
     */
    private Disposable signalDisposable;
    /**
     * Shared by every handler, both to read JSON arguments into model classes and to write
     * responses.
     */
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Writer bound to Views.Partial, built once when the plugin is constructed from a copy of the
     * shared mapper that leaves out the fields not marked with the view.
     */
    private ObjectWriter partialWriter = mapper.copy().disable(MapperFeature.DEFAULT_VIEW_INCLUSION).writerWithView(Views.Partial.class);

    public Qos3Plugin() {}

    /**
     * Only defers to the base class; nothing is prepared at load time, because every handler
     * creates what it needs per call.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * Returns false only for an unknown action, after answering it with INVALID_ACTION. A missing
     * or non-string argument raises JSONException, which is answered with JSON_EXCEPTION and an
     * empty object while true is still returned. For pooled actions, true only means the work was
     * dispatched; the real answer arrives later on another thread.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        boolean success = true;
        try {
            switch (action) {
                case "test":
                    // test is the only action whose work runs on the calling thread rather than
                    // the pool.
                    this.test(callbackContext, args.getString(0));
                    break;
                case "getVersion":
                    this.getVersion(callbackContext);
                    break;
                case "getPreference":
                    this.getPreference(callbackContext, args.getString(0));
                    break;
                case "setPreference":
                    this.setPreference(callbackContext, args.getString(0), args.getString(1));
                    break;
                case "getToken":
                    this.getToken(callbackContext);
                    break;
                case "getLocation":
                    this.getLocation(callbackContext);
                    break;
                case "triggerBackgroundTest":
                    this.triggerBackgroundTest(callbackContext);
                    break;
                case "scheduleBackgroundTests":
                    this.scheduleBackgroundTests(callbackContext);
                    break;
                case "cancelBackgroundTests":
                    this.cancelBackgroundTests(callbackContext);
                    break;
                case "scheduleResultsSending":
                    this.scheduleResultsSending(callbackContext);
                    break;
                case "cancelResultsSending":
                    this.cancelResultsSending(callbackContext);
                    break;
                case "initManualTest":
                    // The first argument is converted as the rating and the second as the location
                    // input, in that order.
                    this.initManualTest(callbackContext,
                            RatingEnumConverter.toEnum(args.getString(0)),
                            UserInputEnumConverter.toEnum(args.getString(1)));
                    break;
                case "startSignalTest":
                    this.startSignalTest(callbackContext, args.getString(0));
                    break;
                case "stopSignalTest":
                    this.stopSignalTest(callbackContext);
                    break;
                case "startDelayTest":
                    this.startDelayTest(callbackContext, args.getString(0));
                    break;
                case "saveResult":
                    this.saveResult(callbackContext, args.getString(0));
                    break;
                case "sendResult":
                    this.sendResult(callbackContext, args.getString(0));
                    break;
                case "deleteResult":
                    this.deleteResult(callbackContext, args.getString(0));
                    break;
                case "getAllResults":
                    this.getAllResults(callbackContext);
                    break;
                case "getAllResultsByMode":
                    this.getAllResultsByMode(callbackContext, ModeEnumConverter.toEnum(args.getString(0)));
                    break;
                case "getPartialAutomaticResults":
                    this.getPartialAutomaticResults(callbackContext);
                    break;
                case "deleteAllResults":
                    this.deleteAllResults(callbackContext);
                    break;
                case "deleteAllResultsByMode":
                    this.deleteAllResultsByMode(callbackContext, ModeEnumConverter.toEnum(args.getString(0)));
                    break;
                case "getAchievement":
                    this.getAchievement(callbackContext, args.getString(0));
                    break;
                case "getAllAchievements":
                    this.getAllAchievements(callbackContext);
                    break;
                case "getAchievementsToAnnounce":
                    this.getAchievementsToAnnounce(callbackContext);
                    break;
                case "clearAchievements":
                    this.clearAchievements(callbackContext);
                    break;
                case "generateAchievements":
                    this.generateAchievements(callbackContext);
                    break;
                case "markAchievementAsObtained":
                    this.markAchievementAsObtained(callbackContext, args.getString(0));
                    break;
                case "markAchievementAsAnnounced":
                    this.markAchievementAsAnnounced(callbackContext, args.getString(0));
                    break;
                case "getAllStatistics":
                    this.getAllStatistics(callbackContext);
                    break;
                case "getAllStatisticsByDate":
                    this.getAllStatisticsByDate(callbackContext, args.getString(0));
                    break;
                case "resetStatistics":
                    this.resetStatistics(callbackContext);
                    break;
                case "addResultToStatistics":
                    this.addResultToStatistics(callbackContext, args.getString(0));
                    break;
                case "requestPermissions":
                    this.requestAllPermissions(callbackContext);
                    break;
                default:
                    success = false;
                    Log.e(TAG, "Call to action (" + action + "): not implemented");
                    PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION, "Not implemented");
                    callbackContext.sendPluginResult(result);
                    break;
            }
        } catch (JSONException e) {
            PluginResult result = new PluginResult(PluginResult.Status.JSON_EXCEPTION, new JSONObject());
            callbackContext.sendPluginResult(result);
        }
        return success;
    }

    /**
     * Looks for a local IP address on any non-loopback interface that is up. It sends that address
     * as one kept-open JSON message, followed by the closing "OK".
     */
    private void test(CallbackContext callbackContext, String string) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            String ip = null;
            for (NetworkInterface intf : interfaces) {
                if (!intf.isLoopback() && intf.isUp()) {
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                    for (InetAddress addr : addrs) {
                        String sAddr = addr.getHostAddress();
                        // A dotted address (IPv4) always overwrites an earlier pick, while any
                        // other form, such as IPv6, is only taken while nothing has been found
                        // yet. For an interface listing an IPv6 address and then an IPv4 one, the
                        // IPv4 address is returned. Among several IPv4 addresses, the last one
                        // enumerated wins.
                        if (sAddr.split("\\.").length > 1) {
                            ip = sAddr;
                        } else if (ip == null) {
                            ip = sAddr;
                        }
                    }
                }
            }
            // If no address qualifies, ip stays null and the mapper writes it as the JSON literal
            // null.
            next(callbackContext, ip);
            complete(callbackContext);
        } catch (Throwable err) {
            // Any failure, including one raised while enumerating interfaces, is reported through
            // the error callback with only its message.
            error(callbackContext, err);
        }
    }

    /**
     * Answers with the package's versionName as plain text, not JSON. A failed package-manager
     * lookup goes to the error callback.
     */
    private void getVersion(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            try {
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                String version = pInfo.versionName;
                successString(callbackContext, version);
            } catch (PackageManager.NameNotFoundException err) {
                error(callbackContext, err);
            }
        });
    }

    /**
     * The stored value is returned as a raw string, not JSON-encoded. A fresh PreferencesStorage
     * is made for each call.
     */
    private void getPreference(CallbackContext callbackContext, String key) {
        cordova.getThreadPool().execute(() -> {
            PreferencesStorage preferencesStorage = new PreferencesStorage(getApplicationContext());
            successString(callbackContext, preferencesStorage.get(key));
        });
    }

    /**
     * Echoes the written value back to the caller once set returns.
     */
    private void setPreference(CallbackContext callbackContext, String key, String value) {
        cordova.getThreadPool().execute(() -> {
            PreferencesStorage preferencesStorage = new PreferencesStorage(getApplicationContext());
            preferencesStorage.set(key, value);
            successString(callbackContext, value);
        });
    }

    /**
     * The token from TestClient goes through successString unquoted, whereas success(Object) would
     * JSON-encode it as a quoted string.
     */
    private void getToken(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            TestClient testClient = new TestClient(getApplicationContext());
            testClient.getStringToken().subscribe(
                    token -> successString(callbackContext, token),
                    error -> error(callbackContext, error));
        });
    }

    /**
     * Each location emitted by LocationHelper is answered as JSON through success(Object); an
     * error from the helper goes to the error callback.
     */
    private void getLocation(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            LocationHelper helper = new LocationHelper(getApplicationContext());
            helper.getLocation().subscribe(msg -> success(callbackContext, msg),
                    error -> error(callbackContext, error));
        });
    }

    /**
     * Runs one background test through the scheduler service, passing an empty runnable. "OK" is
     * answered as soon as execute returns, so nothing from that runnable reaches the caller.
     */
    private void triggerBackgroundTest(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            BackgroundTestSchedulerService.execute(getApplicationContext(), () -> {});
            success(callbackContext);
        });
    }

    /**
     * "OK" is sent right after schedule returns, without waiting for any test to run.
     */
    private void scheduleBackgroundTests(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            BackgroundTestSchedulerService.schedule(getApplicationContext());
            success(callbackContext);
        });
    }

    private void cancelBackgroundTests(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            BackgroundTestSchedulerService.cancel(getApplicationContext());
            success(callbackContext);
        });
    }

    /**
     * Same pattern as the background-test pair, applied to the service that sends stored results.
     */
    private void scheduleResultsSending(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            BackgroundSenderService.schedule(getApplicationContext());
            success(callbackContext);
        });
    }

    private void cancelResultsSending(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            BackgroundSenderService.cancel(getApplicationContext());
            success(callbackContext);
        });
    }

    /**
     * The test object emitted by the orchestrator is returned as JSON. A failure in initTest goes
     * to the error callback.
     */
    private void initManualTest(CallbackContext callbackContext, UserInput.RatingEnum rating, Location.UserInputEnum location) {
        cordova.getThreadPool().execute(() -> {
            ManualTestOrchestrator orchestrator = new ManualTestOrchestrator(getApplicationContext());
            orchestrator.initTest(rating, location).subscribe(test ->
                            success(callbackContext, test),
                    error -> error(callbackContext, error));
        });
    }

    /**
     * The argument is a SignalMeasurement in JSON. Each partial measurement the helper emits is
     * streamed as a kept-open message, and completion closes the callback with "OK". A malformed
     * argument is reported as an error before any subscription is made.
     */
    private void startSignalTest(CallbackContext callbackContext, String json) {
        cordova.getThreadPool().execute(() -> {
            SignalTestHelper signalTestHelper = new SignalTestHelper(getApplicationContext());
            try {
                SignalMeasurement signal = mapper.readValue(json, SignalMeasurement.class);
                // The subscription is stored so stopSignalTest can end it. Starting another test
                // replaces the stored handle with the new one.
                this.signalDisposable = signalTestHelper.start(signal).subscribe(
                    partialSignal -> next(callbackContext, partialSignal),
                    error -> error(callbackContext, error),
                    () -> complete(callbackContext));
            } catch (IOException e) {
                error(callbackContext, e);
            }
        });
    }

    /**
     * Disposing ends the stream without running its completion action, so the callback of the
     * start call receives no final "OK". This call answers "OK" itself, even when no test was
     * running.
     */
    private void stopSignalTest(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            if (this.signalDisposable != null && !this.signalDisposable.isDisposed()) {
                this.signalDisposable.dispose();
            }
            this.signalDisposable = null;
            success(callbackContext);
        });
    }

    /**
     * Uses the same streaming scheme as startSignalTest, but the subscription is not kept, so no
     * action here can stop a delay test once it has started.
     */
    private void startDelayTest(CallbackContext callbackContext, String json) {
        cordova.getThreadPool().execute(() -> {
            DelayTestHelper delayTestHelper = new DelayTestHelper(getApplicationContext());
            try {
                DelayMeasurement delay = mapper.readValue(json, DelayMeasurement.class);
                delayTestHelper.start(delay).subscribe(
                        partialDelay -> next(callbackContext, partialDelay),
                        error -> error(callbackContext, error),
                        () -> complete(callbackContext));
            } catch (IOException e) {
                error(callbackContext, e);
            }
        });
    }

    /**
     * When every permission is already held, the answer is immediate. Otherwise the callback is
     * stored in the field and the system request for the full set is raised; the answer comes only
     * after the user responds.
     */
    private void requestAllPermissions(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            if (hasPermisssion()) {
                success(callbackContext);
            } else {
                // Answered in onRequestPermissionResult once the user has responded
                this.callbackContext = callbackContext;
                PermissionHelper.requestPermissions(this, 0, permissions);
            }
        });
    }

    /**
     * Parses the Result, saves it and answers with the saved result as JSON. doFinally releases
     * the storage after success, error or disposal. The catch releases it directly, because the
     * stream was never built.
     */
    private void saveResult(CallbackContext callbackContext, String json) {
        cordova.getThreadPool().execute(() -> {
            ResultStorage resultStorage = new ResultStorage(getApplicationContext());
            try {
                Result result = mapper.readValue(json, Result.class);
                resultStorage.save(result)
                        .doFinally(resultStorage::onDestroy)
                        .subscribe(
                                savedResult -> success(callbackContext, savedResult),
                                error -> error(callbackContext, error)
                        );
            } catch (IOException e) {
                resultStorage.onDestroy();
                error(callbackContext, e);
            }
        });
    }

    /**
     * Same shape as saveResult, but the result goes through ResultSender, and whatever send emits
     * is returned as JSON.
     */
    private void sendResult(CallbackContext callbackContext, String json) {
        cordova.getThreadPool().execute(() -> {
            ResultSender sender = new ResultSender(getApplicationContext());
            try {
                Result result = mapper.readValue(json, Result.class);
                sender.send(result)
                        .doFinally(sender::onDestroy)
                        .subscribe(
                                savedResult -> success(callbackContext, savedResult),
                                error -> error(callbackContext, error)
                        );
            } catch (IOException e) {
                sender.onDestroy();
                error(callbackContext, e);
            }
        });
    }

    /**
     * Deletion completes without a value, so the answer is "OK". A parse failure is answered with
     * the exception message, the same text error() would send.
     */
    private void deleteResult(CallbackContext callbackContext, String json) {
        cordova.getThreadPool().execute(() -> {
            ResultStorage resultStorage = new ResultStorage(getApplicationContext());
            try {
                Result result = mapper.readValue(json, Result.class);
                resultStorage.delete(result)
                        .doFinally(resultStorage::onDestroy)
                        .subscribe(
                                () -> success(callbackContext),
                                error -> error(callbackContext, error)
                        );
            } catch (IOException e) {
                resultStorage.onDestroy();
                callbackContext.error(e.getMessage());
            }
        });
    }

    /**
     * The stored results are answered as JSON through success(Object), and the storage is released
     * when the stream ends.
     */
    private void getAllResults(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            ResultStorage resultStorage = new ResultStorage(getApplicationContext());
            resultStorage.getAll()
                    .doFinally(resultStorage::onDestroy)
                    .subscribe(
                            results -> success(callbackContext, results),
                            error -> error(callbackContext, error)
                    );
        });
    }

    private void getAllResultsByMode(CallbackContext callbackContext, Measurement.ModeEnum mode) {
        cordova.getThreadPool().execute(() -> {
            ResultStorage resultStorage = new ResultStorage(getApplicationContext());
            resultStorage.getAllByMode(mode)
                    .doFinally(resultStorage::onDestroy)
                    .subscribe(
                            results -> success(callbackContext, results),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * Only AUTOMATIC results are read. They are written through the Views.Partial writer, so only
     * fields marked with that view appear in the JSON.
     */
    private void getPartialAutomaticResults(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            ResultStorage resultStorage = new ResultStorage(getApplicationContext());
            resultStorage.getAllByMode(Measurement.ModeEnum.AUTOMATIC)
                    .doFinally(resultStorage::onDestroy)
                    .subscribe(
                            results -> success(callbackContext, results, Views.Partial.class),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * Answers "OK" once deleteAll completes.
     */
    private void deleteAllResults(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            ResultStorage resultStorage = new ResultStorage(getApplicationContext());
            resultStorage.deleteAll()
                    .doFinally(resultStorage::onDestroy)
                    .subscribe(
                            () -> success(callbackContext),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * Answers "OK" once every result of the given mode has been deleted.
     */
    private void deleteAllResultsByMode(CallbackContext callbackContext, Measurement.ModeEnum mode) {
        cordova.getThreadPool().execute(() -> {
            ResultStorage resultStorage = new ResultStorage(getApplicationContext());
            resultStorage.deleteByMode(mode)
                    .doFinally(resultStorage::onDestroy)
                    .subscribe(
                            () -> success(callbackContext),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * Wrapping the id in an Observable lets a valueOf failure reach the same error callback as a
     * storage error. doFinally still releases the storage in that case.
     */
    private void getAchievement(CallbackContext callbackContext, String id) {
        cordova.getThreadPool().execute(() -> {
            AchievementStorage achievementStorage = new AchievementStorage(getApplicationContext());
            // id must be the exact name of an Achievement.IdEnum constant; valueOf throws
            // IllegalArgumentException for any other string, including a different case, which is
            // answered as an error.
            Observable.just(id).map(Achievement.IdEnum::valueOf).flatMap(achievementStorage::getOneById)
                    .doFinally(achievementStorage::onDestroy)
                    .subscribe(
                            achievement -> success(callbackContext, achievement),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * Streams each achievement as a separate kept-open JSON message and closes with "OK" on
     * completion. An empty store therefore yields only the "OK".
     */
    private void getAllAchievements(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            AchievementStorage achievementStorage = new AchievementStorage(getApplicationContext());
            achievementStorage.getAll()
                    .doFinally(achievementStorage::onDestroy)
                    .subscribe(
                            achievement -> next(callbackContext, achievement),
                            error -> error(callbackContext, error),
                            () -> complete(callbackContext)
                    );
        });
    }

    /**
     * Uses the same streaming as getAllAchievements, limited to what getAllToAnnounce emits.
     */
    private void getAchievementsToAnnounce(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            AchievementStorage achievementStorage = new AchievementStorage(getApplicationContext());
            achievementStorage.getAllToAnnounce()
                    .doFinally(achievementStorage::onDestroy)
                    .subscribe(
                            achievement -> next(callbackContext, achievement),
                            error -> error(callbackContext, error),
                            () -> complete(callbackContext)
                    );
        });
    }

    /**
     * Answers "OK" once every achievement has been deleted.
     */
    private void clearAchievements(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            AchievementStorage achievementStorage = new AchievementStorage(getApplicationContext());
            achievementStorage.deleteAll()
                    .doFinally(achievementStorage::onDestroy)
                    .subscribe(
                            () -> success(callbackContext),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * Answers "OK" once generateAchievementsIfNeeded completes.
     */
    private void generateAchievements(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            AchievementStorage achievementStorage = new AchievementStorage(getApplicationContext());
            achievementStorage.generateAchievementsIfNeeded()
                    .doFinally(achievementStorage::onDestroy)
                    .subscribe(
                            () -> success(callbackContext),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * Parses the id the same way as getAchievement, so only an exact constant name works. The
     * achievement emitted by markAsObtained is returned as JSON.
     */
    private void markAchievementAsObtained(CallbackContext callbackContext, String id) {
        cordova.getThreadPool().execute(() -> {
            AchievementStorage achievementStorage = new AchievementStorage(getApplicationContext());
            Observable.just(id).map(Achievement.IdEnum::valueOf).flatMap(achievementStorage::markAsObtained)
                    .doFinally(achievementStorage::onDestroy)
                    .subscribe(
                            achievement -> success(callbackContext, achievement),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * Parses the id the same way as getAchievement. The achievement emitted by markAsAnnounced is
     * returned as JSON.
     */
    private void markAchievementAsAnnounced(CallbackContext callbackContext, String id) {
        cordova.getThreadPool().execute(() -> {
            AchievementStorage achievementStorage = new AchievementStorage(getApplicationContext());
            Observable.just(id).map(Achievement.IdEnum::valueOf).flatMap(achievementStorage::markAsAnnounced)
                    .doFinally(achievementStorage::onDestroy)
                    .subscribe(
                            achievement -> success(callbackContext, achievement),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * The statistics from getAll are answered as JSON.
     */
    private void getAllStatistics(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            StatisticsStorage statisticsStorage = new StatisticsStorage(getApplicationContext());
            statisticsStorage.getAll()
                    .doFinally(statisticsStorage::onDestroy)
                    .subscribe(
                            statistics -> success(callbackContext, statistics),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * The date string is parsed with decodeJSONDate before any query. On a ParseException the
     * storage is released directly, because doFinally was never attached.
     */
    private void getAllStatisticsByDate(CallbackContext callbackContext, String date) {
        cordova.getThreadPool().execute(() -> {
            StatisticsStorage statisticsStorage = new StatisticsStorage(getApplicationContext());
            try {
                Date dateDecoded = decodeJSONDate(date);
                statisticsStorage.getAllByDate(dateDecoded)
                        .doFinally(statisticsStorage::onDestroy)
                        .subscribe(
                                statistics -> success(callbackContext, statistics),
                                error -> error(callbackContext, error));
            } catch (ParseException error) {
                statisticsStorage.onDestroy();
                error(callbackContext, error);
            }
        });
    }

    /**
     * Answers "OK" once all statistics have been deleted.
     */
    private void resetStatistics(CallbackContext callbackContext) {
        cordova.getThreadPool().execute(() -> {
            StatisticsStorage statisticsStorage = new StatisticsStorage(getApplicationContext());
            statisticsStorage.deleteAll()
                    .doFinally(statisticsStorage::onDestroy)
                    .subscribe(
                            () -> success(callbackContext),
                            error -> error(callbackContext, error)
                    );
        });
    }

    /**
     * The entry emitted by processResult is discarded and "OK" is answered. Errors are also
     * printed to the standard error stream before being reported.
     */
    private void addResultToStatistics(CallbackContext callbackContext, String json) {
        cordova.getThreadPool().execute(() -> {
            StatisticsStorage statisticsStorage = new StatisticsStorage(getApplicationContext());
            try {
                Result result = mapper.readValue(json, Result.class);
                statisticsStorage.processResult(result)
                        .doFinally(statisticsStorage::onDestroy)
                        .subscribe(
                                statisticsEntry -> success(callbackContext),
                                error -> {
                                    error.printStackTrace();
                                    error(callbackContext, error);
                                }
                        );
            } catch (IOException e) {
                statisticsStorage.onDestroy();
                error(callbackContext, e);
            }
        });
    }

    /**
     * The first denied grant answers the stored callback with ERROR and stops checking. Success is
     * sent only when no grant is denied, so an empty grantResults array counts as all granted.
     * Nothing is sent if no callback has been stored.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.callbackContext != null) {
            for(int result:grantResults) {
                if(result == PackageManager.PERMISSION_DENIED) {
                    Log.d(TAG,"Permission Denied!");
                    PluginResult resultError = new PluginResult(PluginResult.Status.ERROR, "Permissions refused");
                    this.callbackContext.sendPluginResult(resultError);
                    return;
                }
            }
            this.callbackContext.success();
        }
    }

    /**
     * Checks the permissions field in order and returns false at the first permission not held, so
     * it returns true only when all six are held.
     */
    @Override
    public boolean hasPermisssion() {
        for(String p : permissions)
        {
            if(!PermissionHelper.hasPermission(this, p))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Every helper and storage is built with the application context from the current activity,
     * which outlives the activity itself.
     */
    private Context getApplicationContext() {
        return cordova.getActivity().getApplicationContext();
    }

    /**
     * Passes the string through unchanged, so the JavaScript side receives it unquoted.
     */
    private void successString(CallbackContext callbackContext, String obj) {
        callbackContext.success(obj);
    }

    /**
     * Serialises obj through partialWriter, so only fields marked with Views.Partial reach the
     * JSON. A serialisation failure becomes an error answer.
     */
    private void success(CallbackContext callbackContext, Object obj, Class view) {
        mapper.disable(MapperFeature.DEFAULT_VIEW_INCLUSION);
        try {
            String json = partialWriter.writeValueAsString(obj);
            callbackContext.success(json);
        } catch (Exception e) {
            error(callbackContext, e);
        }
    }

    /**
     * JSON-encodes obj with the shared mapper. A serialisation failure becomes an error answer
     * instead of escaping on the pool thread.
     */
    private void success(CallbackContext callbackContext, Object obj) {
        try {
            String json = mapper.writeValueAsString(obj);
            callbackContext.success(json);
        } catch (Exception e) {
            error(callbackContext, e);
        }
    }

    /**
     * Used by operations that have no result value.
     */
    private void success(CallbackContext callbackContext) {
        callbackContext.success("OK");
    }

    /**
     * keepCallback leaves the JavaScript callback registered, so later next, complete or error
     * calls can still reach it. Without it, the first partial result would close the call. A value
     * that cannot be serialised ends the stream with an error.
     */
    private void next(CallbackContext callbackContext, Object obj) {
        try {
            String json = mapper.writeValueAsString(obj);
            PluginResult result = new PluginResult(PluginResult.Status.OK, json);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);
        } catch (Throwable err) {
            error(callbackContext, err);
        }
    }

    /**
     * A plain success without keepCallback, which ends a stream started with next.
     */
    private void complete(CallbackContext callbackContext) {
        callbackContext.success("OK");
    }

    /**
     * Only the message text reaches JavaScript; the exception type and stack trace are dropped.
     */
    private void error(CallbackContext callback, Throwable err) {
        callback.error(err.getMessage());
    }

    /**
     * Parses a timestamp laid out as year-month-day, a literal T, then
     * hours:minutes:seconds.milliseconds and an ISO 8601 zone such as Z, +hh, +hhmm or +hh:mm.
     * Text that does not match throws ParseException to the caller.
     */
    public static Date decodeJSONDate(String date) throws ParseException {
        try {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe and
            // this runs on pool threads. Locale.US keeps parsing independent of the device
            // language.
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US );
            return sdf.parse(date);
        } catch (IllegalArgumentException ex) {
            return new Date();
        }
    }
}
