package com.amazon.wellness.connectivity.downchannel

import com.amazon.alexa.accessory.Accessory

/**
 * Interface for implementations to provide Accessory down channel to access sensor data
 */
interface AccessoryFitnessDataDownChannel {
    /**
     * Retrieves fitness data from a connected accessory
     *
     * @param accessory The accessory to be queried
     * @param continuationToken A token of previously fetched sessions from this device
     *
     * @return The fitness data
     */
    suspend fun getFitnessData(accessory: Accessory, continuationToken: ByteArray?): FitnessDownChannelData
}
