/*
 * Turns device-information updates from a stream into device-information events on the event
 * emitter, tagged with the accessory's id; stream errors are ignored.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.DeviceInformation
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import com.amazon.wellness.connectivity.reactNative.context
import com.amazon.wellness.connectivity.reactNative.toAccessoryId

class EventEmittingDeviceInformationEventListener(
  private val accessory: Accessory,
  private val eventEmitter: EventEmitter,
) : DeviceInformationEventListener {
  /**
   * Emits only the first device information entry of the set; any further entries are ignored.
   */
  override fun onNext(deviceInformationSet: Set<Device.DeviceInformation>) {
    // An empty set emits nothing.
    deviceInformationSet.firstOrNull()?.let {
      eventEmitter.emit(
        DeviceInformationEventContext(
          payloadValue = it.context(),
          accessory = accessory.toAccessoryId()
        )
      )
    }
  }

  override fun onError(error: Throwable) {
    // no-op
  }

  /**
   * Event envelope: payloadType defaults to DEVICE_INFORMATION_EVENT_TYPE, and payloadValue is the
   * converted first entry of the set.
   */
  internal data class DeviceInformationEventContext(
    val payloadType: String? = DEVICE_INFORMATION_EVENT_TYPE,
    val payloadValue: DeviceInformation?,
    val accessory: AccessoryId?
  )
}
