package com.amazon.wellness.deviceintegration.react

import com.amazon.wellness.deviceintegration.deviceinfo.DeviceDetails
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap

/**
 * If key is present in this map, return its value. Otherwise return null.
 */
fun ReadableMap.getBooleanIfPresent(key: String): Boolean? =
    if (hasKey(key)) getBoolean(key) else null

/**
 * Return the value of key in this map, or throw if none is present.
 */
fun ReadableMap.getStringOrThrow(key: String): String = getString(key)
    ?: throw InvalidReactInputException.MissingField(key)

/**
 * If key is present in this map, return its value as an array. Otherwise return null.
 */
fun ReadableMap.getReadableArrayIfPresent(key: String): ReadableArray? =
    if (hasKey(key)) getArray(key) else null

/**
 * Transform a collection of ReadableMaps into a ReadableArray
 */
fun Collection<ReadableMap>.toReadableArray(): ReadableArray =
    Arguments.createArray().apply { forEach { pushMap(it) } }

/**
 * Convert this map into a [DeviceIdentifier].
 */
fun ReadableMap.toDeviceIdentifier() = DeviceIdentifier(
    namespace = getStringOrThrow(CommonReactMapKey.NAMESPACE),
    identifier = getStringOrThrow(CommonReactMapKey.IDENTIFIER)
)

/**
 * Writes literal keys equal to CommonReactMapKey.NAMESPACE and IDENTIFIER, so toDeviceIdentifier
 * can read the result back.
 */
fun DeviceIdentifier.toWritableMap(): WritableMap = Arguments.createMap().apply {
    putString("namespace", namespace)
    putString("identifier", identifier)
}

/**
 * React maps carry no long type, so the registration time goes across as a double of epoch millis;
 * the key is omitted when lastTimeRegistered is null.
 */
fun DeviceDetails.toReadableMap(): ReadableMap = Arguments.createMap().apply {
    putString("deviceAccountId", deviceAccountId)
    putString("deviceSoftwareVersion", deviceSoftwareVersion)
    // Inside this apply, time refers to lastTimeRegistered while putDouble still reaches the outer
    // map.
    lastTimeRegistered?.apply {
        putDouble("lastRegistrationMillis", time.toDouble())
    }
}
