/*
 * Read-only accessor contract for a body carrying an event id, offered both as a String and as a
 * ByteString, a long timestamp, and a String-to-String debug-values map. The map can be read
 * whole, counted, tested for a key, or queried per key, either with a fallback value or with the
 * throwing variant.
 */
package com.amazon.halo.ingestion.schema.grpc;

public interface DeviceAttentionRequiredBodyOrBuilder extends
        com.google.protobuf.MessageOrBuilder {

    /**
     * @return The eventId.
     */
    java.lang.String getEventId();

    /**
     * @return The bytes for eventId.
     */
    com.google.protobuf.ByteString
    getEventIdBytes();

    /**
     * @return The timestamp.
     */
    long getTimestamp();

    int getDebugValuesCount();

    boolean containsDebugValues(
            java.lang.String key);

    /**
     * Use {@link #getDebugValuesMap()} instead.
     */
    @java.lang.Deprecated
    java.util.Map<java.lang.String, java.lang.String>
    getDebugValues();

    java.util.Map<java.lang.String, java.lang.String>
    getDebugValuesMap();

    java.lang.String getDebugValuesOrDefault(
            java.lang.String key,
            java.lang.String defaultValue);

    java.lang.String getDebugValuesOrThrow(
            java.lang.String key);
}
