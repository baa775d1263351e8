/*
 * Holds the details of one sync of accessory fitness data: trace id, sync start time, accessory
 * identity fields and a continuation token. The token comes either as a deprecated Long or as a
 * hex string. hexEncodedContinuationToken turns whichever one is set into a single hex string.
 */
package com.amazon.wellness.connectivity.fitnessData

import com.fasterxml.jackson.annotation.JsonIgnore
import com.google.common.io.BaseEncoding

data class IngestionMetadata(
        val traceId: String?,
        val syncStartTimeMillis: Long,
        val accessoryDeviceType: String?,
        val accessoryName: String?,
        val accessoryIdentifier: String?,
        val accessorySerialNumber: String?,
        val accessoryFirmwareVersion: String?,
        @Deprecated("Use continuationTokenHexString instead.") val continuationToken: Long,
        val continuationTokenHexString: String? = null
) {
    /**
     * Builds the object from the hex token alone. The deprecated Long is set to 0 and is encoded
     * only if the hex string is null.
     */
    constructor(
            traceId: String?,
            syncStartTimeMillis: Long,
            accessoryDeviceType: String?,
            accessoryName: String?,
            accessoryIdentifier: String?,
            accessorySerialNumber: String?,
            accessoryFirmwareVersion: String?,
            continuationTokenHexString: String? = null
    ) : this(
            traceId,
            syncStartTimeMillis,
            accessoryDeviceType,
            accessoryName,
            accessoryIdentifier,
            accessorySerialNumber,
            accessoryFirmwareVersion,
            0,
            continuationTokenHexString
    )

    @get:JsonIgnore
    val hexEncodedContinuationToken: String by lazy {
        // Returns the given hex string as it is. Only when it is null are the Long token's bytes
        // encoded with Guava base16, which gives two uppercase digits per byte. The value is
        // computed once, on first read.
        continuationTokenHexString ?: BaseEncoding.base16().encode(continuationToken.toContinuationToken())
    }

    /**
     * Each constant spells the name of one constructor property, so callers can refer to those
     * fields by key.
     */
    companion object {
        const val TRACE_ID = "traceId"
        const val SYNC_START_TIME_MILLIS = "syncStartTimeMillis"
        const val ACCESSORY_DEVICE_TYPE = "accessoryDeviceType"
        const val ACCESSORY_NAME = "accessoryName"
        const val ACCESSORY_IDENTIFIER = "accessoryIdentifier"
        const val ACCESSORY_SERIAL_NUMBER = "accessorySerialNumber"
        const val ACCESSORY_FIRMWARE_VERSION = "accessoryFirmwareVersion"
        const val CONTINUATION_TOKEN = "continuationToken"
        const val CONTINUATION_TOKEN_HEX_STRING = "continuationTokenHexString"
    }
}
