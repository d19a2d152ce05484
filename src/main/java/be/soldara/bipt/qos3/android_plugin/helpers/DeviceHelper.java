/*
 * Reads the device's identity from Android's Build constants: manufacturer and model for the
 * device, and a fixed "Android" name plus the OS release string for the platform.
 */
package be.soldara.bipt.qos3.android_plugin.helpers;

import android.os.Build;

import be.soldara.bipt.qos3.android_plugin.models.Device;
import be.soldara.bipt.qos3.android_plugin.models.Platform;

public class DeviceHelper {
    public Device getDevice() {
        Device device = new Device();
        device.setMake(Build.MANUFACTURER);
        device.setModel(Build.MODEL);

        return device;
    }

    public Platform getPlatform() {
        Platform platform = new Platform();
        platform.setName("Android");
        platform.setVersion(Build.VERSION.RELEASE);
        return platform;
    }
}
