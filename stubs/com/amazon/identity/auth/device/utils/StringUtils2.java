// Stand-in for the sign-in library's string utility.
package com.amazon.identity.auth.device.utils;

public final class StringUtils2 {
    private StringUtils2() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
