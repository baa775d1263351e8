package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired

/** Holds information about a device's state and control notifications.
 *  @param deviceAttentionRequired contains information about what, if any, issue status has been reported
 */
data class ControlNotifications(val deviceAttentionRequired: DeviceAttentionRequired)
