package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession

/**
 * An interface designed to retrieve processed fitness data from an Accessory
 */
interface FitnessDataProvider {
    /**
     * Retrieves fitness data from the accessory of the specified [session]
     *
     * @param session The [AccessorySession] assigned to the data
     * @param continuationToken The token representing the start of data for consideration
     * @param nextSyncIntervalMilliseconds The interval, in milliseconds, until the next sync, if any
     *
     * @return A [ProvidedData] containing the fitness data, the next continuation token and the expected byte count
     */
    suspend fun getFitnessData(
        session: AccessorySession,
        continuationToken: ByteArray,
        nextSyncIntervalMilliseconds: Int?
    ): ProvidedData
}
