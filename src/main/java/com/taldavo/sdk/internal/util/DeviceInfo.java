/*
 * Reads the device, OS and app versions from Android's Build and PackageManager on each call, and
 * the SDK version from a constant; only the app version needs the Context.
 */
package com.taldavo.sdk.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * <p>The device, OS, app and SDK versions sent when a visit starts.</p>
 */
public class DeviceInfo {

    private static final String SDK_VERSION = "1.0";

    private final Context context;

    public DeviceInfo(final Context context) {
        this.context = context;
    }

    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getAppVersion() {
        try {
            // Looks up this app's own package; when that fails, or versionName is unset, the
            // result is null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }
}
