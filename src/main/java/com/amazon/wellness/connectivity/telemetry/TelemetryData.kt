package com.amazon.wellness.connectivity.telemetry

import com.amazon.wellness.connectivity.fitnessData.AccessoryDetails

/**
 * Interface that helps identify operation-specific data.
 */
interface TelemetryData {

    /**
     * Retrieve the type of this data, used for naming blob service types and compression levels
     */
    val type: TelemetryType

    /**
     * Retrieves the metadata about this blob, used to populate the dataSource parameters
     */
    val metadata: TelemetryMetadata

    /**
     * convert to [AccessoryDetails]
     */
    fun toAccessoryDetails(): AccessoryDetails {
        // Arguments are passed by position, so their order must match the AccessoryDetails
        // constructor; a swap between the string fields would still compile but mislabel the
        // accessory.
        return AccessoryDetails(
            metadata.accessoryDeviceType,
            metadata.accessoryName,
            metadata.accessorySerialNumber,
            metadata.accessoryFirmwareVersion
        )
    }
}
