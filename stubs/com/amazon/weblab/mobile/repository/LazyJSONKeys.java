// Stand-in for the weblab client's JSON keys as the lazy parser scans them: quoted key names and delimiters. They
// are the keys that FileStorageJSONParser writes.
package com.amazon.weblab.mobile.repository;

import java.nio.charset.StandardCharsets;

public final class LazyJSONKeys {
    public static final byte[] APP_VERSION = quoted(FileStorageJSONParser.APP_VERSION);
    public static final byte[] SESSION_ID = quoted(FileStorageJSONParser.SESSION_ID);
    public static final byte[] MARKETPLACE_ID = quoted(FileStorageJSONParser.MARKETPLACE_ID);
    public static final byte[] TREATMENT_ASSIGNMENTS = quoted(FileStorageJSONParser.TREATMENT_ASSIGNMENTS);
    public static final byte[] WEBLAB = quoted(FileStorageJSONParser.WEBLAB);
    public static final byte[] TREATMENT = quoted(FileStorageJSONParser.TREATMENT);
    public static final byte[] VERSION = quoted(FileStorageJSONParser.VERSION);
    public static final byte[] CAN_TRIGGER = quoted(FileStorageJSONParser.CAN_TRIGGER);
    public static final byte[] IS_LOCKED = quoted(FileStorageJSONParser.IS_LOCKED);
    public static final byte[] DATE_MODIFIED = quoted(FileStorageJSONParser.DATE_MODIFIED);
    public static final byte[] SUGGESTED_EXPIRATION = quoted(FileStorageJSONParser.SUGGESTED_EXPIRATION);
    public static final byte[] KEEP_IN_CACHE = quoted(FileStorageJSONParser.KEEP_IN_CACHE);
    public static final byte LEFT_BRACKET = '[';
    public static final byte RIGHT_BRACKET = ']';
    public static final byte LEFT_CURLY_BRACKET = '{';
    public static final byte RIGHT_CURLY_BRACKET = '}';

    private LazyJSONKeys() {
    }

    private static byte[] quoted(String key) {
        return ("\"" + key + "\"").getBytes(StandardCharsets.UTF_8);
    }
}
