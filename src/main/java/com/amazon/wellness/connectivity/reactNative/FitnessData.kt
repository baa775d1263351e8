package com.amazon.wellness.connectivity.reactNative

/**
 * Class that holds the Base64-encoded components of a fitness data context
 */
data class FitnessData(
    val fitnessData: String?,
    val continuationToken: String?,
    val sha256Checksum: String?
)
