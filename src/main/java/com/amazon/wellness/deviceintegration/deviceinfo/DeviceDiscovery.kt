package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.core.JsonProcessingException

/**
 * Allows a device to be reported as discovered.
 */
interface DeviceDiscovery {

    /**
     * Reports that the specified device has been discovered and is capable of the specified capabilities.
     *
     * @param input The device identifier, its capabilities and the debug flag.
     *
     * @return Returns ReportDiscoveryOutput object if the call is successful.
     */
    @Throws(JsonProcessingException::class)
    suspend fun reportDiscovery(input: ReportDiscoveryInput): ReportDiscoveryOutput
}
