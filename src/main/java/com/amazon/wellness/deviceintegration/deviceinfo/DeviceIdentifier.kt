/*
 * Pairs a device namespace with an identifier, either of which may be null.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

data class DeviceIdentifier(
    val namespace: String?,
    val identifier: String?,
)
