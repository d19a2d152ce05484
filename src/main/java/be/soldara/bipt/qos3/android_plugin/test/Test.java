/*
 * Base for one measurement run: holds the remote server, access network, location and client data
 * used by every measurement, plus one Result that collects them. The constructor creates the
 * Result and stamps it with the subclass's mode. Each init method asks a helper to build a
 * measurement from the stored context, writes it into that Result and returns it. Because the init
 * methods read the fields at call time, a setter affects only measurements created afterwards.
 */
package be.soldara.bipt.qos3.android_plugin.test;

import android.content.Context;

import be.soldara.bipt.qos3.android_plugin.helpers.DelayTestHelper;
import be.soldara.bipt.qos3.android_plugin.helpers.SignalTestHelper;
import be.soldara.bipt.qos3.android_plugin.models.AccessNetwork;
import be.soldara.bipt.qos3.android_plugin.models.ClientInformation;
import be.soldara.bipt.qos3.android_plugin.models.Location;
import be.soldara.bipt.qos3.android_plugin.models.Measurement;
import be.soldara.bipt.qos3.android_plugin.models.Remote;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurement;
import be.soldara.bipt.qos3.android_plugin.models.delay.DelayMeasurementConfig;
import be.soldara.bipt.qos3.android_plugin.models.signal.SignalMeasurement;
import be.soldara.bipt.qos3.android_plugin.storage.Result;

import io.reactivex.disposables.Disposable;

public abstract class Test {
    protected Remote remote;
    protected AccessNetwork accessNetwork;
    protected Location location;
    protected ClientInformation clientInformation;
    /**
     * Subscription for a running signal measurement, kept so that an owner can dispose it; this
     * class only stores and returns it.
     */
    protected Disposable signalSubscription;
    protected Result result;

    public Test(Remote remote, AccessNetwork accessNetwork, Location location, ClientInformation clientInformation) {
        this.remote = remote;
        this.accessNetwork = accessNetwork;
        this.location = location;
        this.clientInformation = clientInformation;
        this.result = new Result();
        // getMode is called from the constructor, before any subclass fields are initialised, so
        // an implementation must not depend on them; both subclasses here return constants.
        this.result.setMode(getMode());
    }

    /**
     * Each call builds a new helper from context and replaces any delay measurement already in the
     * result.
     */
    public DelayMeasurement initDelayMeasurement(Context context, DelayMeasurementConfig config) {
        DelayTestHelper helper = new DelayTestHelper(context);
        DelayMeasurement measurement = helper.init(getMode(), accessNetwork, location, clientInformation, config);
        result.setDelay(measurement);

        return measurement;
    }

    public SignalMeasurement initSignalMeasurement(Context context) {
        SignalTestHelper helper = new SignalTestHelper(context);
        SignalMeasurement measurement = helper.init(getMode(), accessNetwork, location, clientInformation);
        result.setSignal(measurement);

        return measurement;
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract Measurement.ModeEnum getMode();

    public Remote getRemote() {
        return remote;
    }

    public AccessNetwork getAccessNetwork() {
        return accessNetwork;
    }

    public Location getLocation() {
        return location;
    }

    public ClientInformation getClientInformation() {
        return clientInformation;
    }

    public Disposable getSignalSubscription() {
        return signalSubscription;
    }

    public void setRemote(Remote remote) {
        this.remote = remote;
    }

    public void setAccessNetwork(AccessNetwork accessNetwork) {
        this.accessNetwork = accessNetwork;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setClientInformation(ClientInformation clientInformation) {
        this.clientInformation = clientInformation;
    }

    public void setSignalSubscription(Disposable signalSubscription) {
        this.signalSubscription = signalSubscription;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Swapping the result drops the measurements attached so far, and later init calls write into
     * the new one. The mode is not stamped onto the new Result.
     */
    public void setResult(Result result) {
        this.result = result;
    }
}
