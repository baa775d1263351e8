package com.amazon.wellness.connectivity.providers

/**
 * The data returned by implementations of [FitnessDataProvider]
 *
 * @property fitnessData The data that was returned by the request
 * @property continuationToken The token marking where the next call to [FitnessDataProvider.getFitnessData]
 * should continue
 * @property expectedByteCount The expected byte count of the fitness data
 */
data class ProvidedData(
    val fitnessData: ByteArray?,
    val continuationToken: ByteArray?,
    val expectedByteCount: Int
)
