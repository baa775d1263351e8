// Stand-in for the accessory SDK's Int64Util: a 64-bit value that the accessory protocol sends as two 32-bit halves.
package com.amazon.alexa.accessory.internal.util;

public final class Int64Util {
    private Int64Util() {
    }

    public static long getLong(int high, int low) {
        return ((long) high << 32) | (low & 0xFFFFFFFFL);
    }
}
