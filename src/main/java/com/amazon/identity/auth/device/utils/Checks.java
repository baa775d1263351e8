package com.amazon.identity.auth.device.utils;

/**
 * Basic set of checks on function arguments. Please add to this set if you find that you need
 * to repeat the pattern of checking the same thing in the same way a lot.
 */
public final class Checks {
    /**
     * Throws IllegalArgumentException, not NullPointerException; name only fills the message.
     */
    public static void checkNotNull(Object var, String name) {
        if (var == null) {
            throw new IllegalArgumentException(String.format("%s cannot be null", name));
        }
    }
}
