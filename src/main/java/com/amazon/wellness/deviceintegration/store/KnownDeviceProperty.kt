package com.amazon.wellness.deviceintegration.store

/**
 * Property keys of the [DevicePropertyRecord] that this SDK knows about.
 */
internal enum class KnownDeviceProperty {
    /** The device information provided by the client app. **/
    DeviceDetails
}
