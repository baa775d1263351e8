/*
 * Lists the possible results of one notify-device attempt, each paired with its metric counter
 * name and analytics event name. All three failure outcomes share the same error event.
 */
package com.amazon.wellness.connectivity.state

internal enum class Outcome(val counter: String, val analyticsEventName:String) {
    SUCCESS("SuccessRate", "DeviceAttentionRequired.NotifyDevice.Success"),
    ERROR("Error", "DeviceAttentionRequired.NotifyDevice.Error"),
    DID_NOT_SET("DidNotSet", "DeviceAttentionRequired.NotifyDevice.Error"),
    NO_ACCESSORY("AccessoryCannotBeConstructed", "DeviceAttentionRequired.NotifyDevice.Error")
}
