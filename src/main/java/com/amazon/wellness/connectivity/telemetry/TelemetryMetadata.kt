package com.amazon.wellness.connectivity.telemetry

/**
 * Additional parameters to populate the dataSource object in the telemetry service
 */
interface TelemetryMetadata {

    /**
     * Accessory device type, to help identify the source of this data
     */
    val accessoryDeviceType : String?

    /**
     * Accessory name, or Advertised Name
     */
    val accessoryName : String?

    /**
     * Accessory hardware serial number, used to attribute and lookup accessories
     */
    val accessorySerialNumber : String?

    /**
     * Accessory firmware version, used to filter and search for bugs
     */
    val accessoryFirmwareVersion : String?
}
