package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.downchannel.storage.DestinationDownChannelPersistence
import com.amazon.wellness.connectivity.fitnessData.DownChannelSubscription

/**
 * Data describing a registered down channel handler.
 *
 * @property handler A device-specific instance of [DownChannelDataSubscriber] which handles
 *   down channel data.
 * @property persistence A device-specific instance of [DestinationDownChannelPersistence].
 * @property downChannelSubscriptions DownChannelSubscription supported by the handler. For more
 *  information see [DownChannelSubscription].
 */
data class Registered(
  val handler: DownChannelDataSubscriber,
  val persistence: DestinationDownChannelPersistence,
  val downChannelSubscriptions: Set<DownChannelSubscription>
)
