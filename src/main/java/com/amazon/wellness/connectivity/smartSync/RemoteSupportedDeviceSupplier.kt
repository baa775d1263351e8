package com.amazon.wellness.connectivity.smartSync

/**
 * The returned types are opt-in markers, so an empty set leaves every device out of smart sync.
 */
interface RemoteSupportedDeviceSupplier {

    /**
     * returns opted in supported device types for smart sync
     */
    suspend fun getSupportedDevicesTypes(): Set<String>
}
