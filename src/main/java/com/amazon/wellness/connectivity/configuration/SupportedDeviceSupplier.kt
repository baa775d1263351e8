/*
 * Holds a fixed, immutable set of two first-party device entries, built at construction.
 */
package com.amazon.wellness.connectivity.configuration

class SupportedDeviceSupplier {
    val supportedDevices = setOf<Device>(
        Device.FirstPartyDevice("A2YE7SXTS3AREZ", 0x1004, false, false),
        Device.FirstPartyDevice("A2RX2H8K97GK6Z", 0x1007, false, false),
    )
}
