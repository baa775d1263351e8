package com.amazon.wellness.connectivity.state

import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata
import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired

/**
 * Either field may be null, so a message can carry metadata, a notification, both or neither.
 */
private data class ActorMessage(
  val ingestionMetadata: IngestionMetadata?,
  val notification: DeviceAttentionRequired.AttentionIsRequired?
)
