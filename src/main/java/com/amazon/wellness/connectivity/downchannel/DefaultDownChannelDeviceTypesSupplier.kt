package com.amazon.wellness.connectivity.downchannel

/**
 * Default implementation of [DownChannelDeviceTypesSupplier].
 *
 * Currently, we return a hard-coded set of device types for down channel polling.
 */
object DefaultDownChannelDeviceTypesSupplier : DownChannelDeviceTypesSupplier {

    /**
     * Only accessories whose device type is in this set are polled; an empty set would disable
     * polling for every device.
     */
    override suspend fun getSupportedDeviceTypes(): Set<String> = setOf(
        "A2RX2H8K97GK6Z"
    )
}
