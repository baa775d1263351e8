package com.amazon.wellness.connectivity.downchannel

/**
 * Interface for identifying all of the DeviceTypes that should be used in queries to the connected device
 */
interface DownChannelDeviceTypesSupplier {
     /**
      * Suspends, so it is only callable from a coroutine; the result is a set, so duplicates
      * collapse.
      */
     suspend fun getSupportedDeviceTypes(): Set<String>
}
