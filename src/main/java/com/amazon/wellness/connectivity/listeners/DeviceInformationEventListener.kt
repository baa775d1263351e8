/*
 * Declares the callback pair that receives device-information sets and stream errors, and the
 * event type name emitted for them.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.protocol.Device

private const val LOG_TAG = "ConnectivityListener"
const val DEVICE_INFORMATION_EVENT_TYPE = "DeviceInformationEvent"

interface DeviceInformationEventListener {
  fun onNext(deviceInformationSet: Set<Device.DeviceInformation>)

  fun onError(error: Throwable)
}
