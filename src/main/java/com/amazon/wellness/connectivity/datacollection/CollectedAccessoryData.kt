package com.amazon.wellness.connectivity.datacollection

/**
 * Represents collected accessory data of a given type
 * @property type represents the type of this collected data
 * @property metadata metadata about the collected data
 * @property rawBase64Data the raw collected data encoded in Base64
 * @property sha256Checksum the SHA256 checksum of the raw data to verify its integrity (used for SHA256 checksum verification during upload)
 */
data class CollectedAccessoryData(
    val type: CollectedDataType,
    val metadata: CollectedMetadata,
    val rawBase64Data: String,
    val sha256Checksum: String? = null,
)
