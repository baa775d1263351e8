// Stand-in for the sign-in library's object utilities: null-safe equality and copies of stored values.
package com.amazon.identity.auth.device.utils;

import java.util.Objects;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** A copy of a Copyable value; a value of another kind is treated as immutable and returned as is. */
    @SuppressWarnings("unchecked")
    public static <T> T copyValue(T value) throws CloneNotSupportedException {
        if (value instanceof Copyable) {
            return (T) ((Copyable) value).copy();
        }
        return value;
    }
}
