/*
 * Groups processor state, per-trace notification history and last device-message elapsed time into
 * one value.
 */
package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.queue.ProcessorState

data class DownChannelHandlerState(
    val processorState: ProcessorState<DownChannelDataSubscriberContext>,
    val notificationHistory: DownChannelNotificationHistory,
    val lastDeviceMessageElapsedTimeMillis: Long
)
