package com.amazon.wellness.connectivity.datacollection

/**
 * Metadata for a collected batch.
 *
 * @param traceId Unique identifier for this collected data.
 * @param ordinal The position of this metadata.
 * @param collectionStartMillis Time at the start of collecting this data, in milliseconds.
 * @param accessoryName The friendly name of the accessory associated with this collected data.
 * @param accessorySerialNumber The serial number of the accessory associated with this collected data.
 * @param accessoryFirmwareVersion The firmware version of the accessory associated with this collected data.
 */
data class CollectedMetadata(
    val traceId: String,
    val ordinal: Int,
    val collectionStartMillis: Long,
    val accessoryName: String?,
    val accessorySerialNumber: String,
    val accessoryFirmwareVersion: String,
)
