package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import java.util.Date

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

/**
 * Creates the ObjectMapper used by the client, with the custom Date
 * deserializer registered and unknown properties ignored.
 */
internal fun createClientObjectMapper(): ObjectMapper {
    // The module must be registered before any reads, since a Date field would otherwise take the
    // default path instead of the seconds deserializer.
    val simpleModule = SimpleModule()
    // Add the deserializers for all required custom objects
    simpleModule.addDeserializer(
        Date::class.java,
        DeviceInformationClientDateDeserializer()
    )
    return ObjectMapper().apply {
        this.registerModule(simpleModule)
        // Fields in the response that the models don't declare are skipped rather than failing the
        // whole read.
        this.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    }
}
