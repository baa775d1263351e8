/*
 * Flattens an accessory's fields into a string map of analytics attributes, keyed by the shared
 * attribute names and extended with caller-supplied dimension entries.
 */
package com.amazon.wellness.connectivity.metrics

data class AccessoryAnalyticsAttributes(
    val accessoryName: String?,
    val accessoryType: String?,
    val timestamp: Long,
    val accessoryFirmwareVersion: String?,
    val accessoryIdentifier: String?,
    val accessoryDimensionAttributes: Map<String, String?>?
) {
    /**
     * The serial-number key appears only when accessoryIdentifier is non-null. Dimensions are
     * added last, so a dimension key matching a fixed key overrides it. A null dimension map
     * throws NullPointerException. A timestamp of 1700 becomes "1700".
     */
    fun analyticsAttributes(): Map<String, String?> {
        return if (accessoryIdentifier == null) {
            mapOf(
                AccessoryAnalyticsAttributeNames.TIMESTAMP to timestamp.toString(),
                AccessoryAnalyticsAttributeNames.DEVICE_TYPE_ID to accessoryType,
                AccessoryAnalyticsAttributeNames.FIRMWARE_VERSION to accessoryFirmwareVersion,
            ) + accessoryDimensionAttributes!!
        } else {
            mapOf(
                AccessoryAnalyticsAttributeNames.TIMESTAMP to timestamp.toString(),
                AccessoryAnalyticsAttributeNames.DEVICE_TYPE_ID to accessoryType,
                AccessoryAnalyticsAttributeNames.DEVICE_SERIAL_NUMBER to accessoryIdentifier,
                AccessoryAnalyticsAttributeNames.FIRMWARE_VERSION to accessoryFirmwareVersion,
            ) + accessoryDimensionAttributes!!
        }
    }
}
