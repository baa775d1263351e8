// Stand-in for the first-party Minerva client's predefined keys.
package com.amazon.minerva.client.api;

public enum Predefined {
    PLATFORM,
    BUILD_TYPE,
    SOFTWARE_VERSION,
    MODEL,
    HARDWARE,
    DEVICE_TYPE,
    TIME_ZONE,
    MARKETPLACE_ID,
    COUNTRY_OF_RESIDENCE,
    DEVICE_LANGUAGE
}
