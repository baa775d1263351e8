// Stand-in for the weblab client's test automation hooks: under Robolectric, steps are logged for the test.
package com.amazon.weblab.mobile.utils;

import android.os.Build;
import android.util.Log;

public final class TestUtils {
    private static final String TAG = "MWAC";

    private TestUtils() {
    }

    public static boolean isUnderTest() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    public static void logDebugForAutomation(String message) {
        Log.d(TAG, message);
    }
}
