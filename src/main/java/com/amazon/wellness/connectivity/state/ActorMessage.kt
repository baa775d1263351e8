package com.amazon.wellness.connectivity.state

import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata
import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired

/**
 * A notification to handle, with the metadata of the upload that brought it.
 */
internal data class ActorMessage(
  val ingestionMetadata: IngestionMetadata,
  val notification: DeviceAttentionRequired.AttentionIsRequired
)
