package com.amazon.wellness.connectivity.reactNative

/**
 * A state representation of a device's configuration.
 */
data class DeviceConfiguration(
    /**
     * A flag that indicates if the device requires further setup before pairing.
     */
    val needsSetup: Boolean,
    /**
     * A flag that indicates if the device can be used as the default assistant for
     * the currently paired mobile device.
     */
    val needsAssistantOverride: Boolean
)
