package com.amazon.wellness.connectivity.odc

/**
 * The device types supported for ODC.
 */
object OdcSupportedDeviceTypes {
    /**
     * Compared as exact strings; adding support means adding a value to this set.
     */
    val deviceTypes = setOf(
        "A2RX2H8K97GK6Z"
    )
}
