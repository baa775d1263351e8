/*
 * Maps an accessory's presence value onto a wrist state: active is on wrist, inactive or
 * accessible is off wrist, anything else unknown.
 */
package com.amazon.wellness.playback.utils

import com.amazon.alexa.accessory.protocol.Device
import com.amazon.wellness.playback.overlays.dataModel.WristState

fun Device.DevicePresence.asWristState(): WristState = when (this) {
    Device.DevicePresence.DEVICE_PRESENCE_ACTIVE -> WristState.ON_WRIST
    Device.DevicePresence.DEVICE_PRESENCE_INACTIVE,
    Device.DevicePresence.DEVICE_PRESENCE_ACCESSIBLE -> WristState.OFF_WRIST
    else -> WristState.UNKNOWN
}
