// Stand-in for the sign-in library's version: names this stand-in as the library version in metric events.
package com.amazon.identity.auth.device.utils;

public final class MapVersionUtils {
    private static final String MAP_VERSION = "stand-in";

    private MapVersionUtils() {
    }

    public static String getMapVersion() {
        return MAP_VERSION;
    }
}
