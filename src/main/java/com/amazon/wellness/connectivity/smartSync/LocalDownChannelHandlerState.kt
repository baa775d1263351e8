package com.amazon.wellness.connectivity.smartSync

import com.amazon.wellness.connectivity.downchannel.DownChannelDataSubscriberContext
import com.amazon.wellness.connectivity.downchannel.DownChannelNotificationHistory
import com.amazon.wellness.connectivity.queue.ProcessorState

/*
 * This class represents the state of the local down channel sync schedule handler
 * */
internal data class LocalDownChannelHandlerState(
    val processorState: ProcessorState<DownChannelDataSubscriberContext>,
    val notificationHistory: DownChannelNotificationHistory
)
