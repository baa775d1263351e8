package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.core.JsonProcessingException

/**
 * Client for querying known devices and endpoints and for reporting device discovery by type and
 * serial number.
 */
interface DeviceInformationClient {

    /**
     * Lists the known devices.
     *
     * @returns The list of device details.
     */
    suspend fun listDevices(): ListDevicesResponse

    /**
     * Lists the known endpoints together with their capabilities.
     *
     * @returns The list of endpoints with their capabilities.
     */
    suspend fun listEndpointsAndCapabilities(): ListEndpointsAndCapabilitiesResponse

    /**
     * Reports that the specified device has been discovered.
     *
     * @param deviceType The type of the discovered device.
     * @param deviceSerialNumber The serial number of the discovered device.
     * @param debug Whether the report is a debug report.
     * @returns The response to the discovery report.
     */
    @Throws(JsonProcessingException::class)
    suspend fun reportDiscovery(deviceType: String, deviceSerialNumber: String, debug: Boolean): ReportDiscoveryResponse
}
