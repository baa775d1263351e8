// Stand-in for the sign-in library's device info: the device type is the platform's device name.
package com.amazon.identity.auth.device.utils;

import android.content.Context;
import android.os.Build;

public final class DeviceInfoUtils {
    private DeviceInfoUtils() {
    }

    public static String getDeviceType(Context context) {
        return Build.DEVICE;
    }
}
