// Stand-in for the device auth SDK's string utility.
package com.amazon.identity.kcpsdk.common;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
