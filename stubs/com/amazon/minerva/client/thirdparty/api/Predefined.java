// Stand-in for the Minerva client's predefined keys: device and app values the client adds to an event.
package com.amazon.minerva.client.thirdparty.api;

public enum Predefined {
    PLATFORM,
    BUILD_TYPE,
    SOFTWARE_VERSION,
    MODEL,
    HARDWARE,
    TIME_ZONE,
    COUNTRY_OF_RESIDENCE,
    DEVICE_LANGUAGE
}
