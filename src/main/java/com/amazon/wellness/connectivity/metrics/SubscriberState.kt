package com.amazon.wellness.connectivity.metrics

import com.amazon.wellness.platform.sync.StageState

/**
 * A model class for a registered subscriber.
 *
 * @param currentState reported by the subscriber.
 */
data class SubscriberState(
  val subscriberTag: String?,
  val currentState: StageState?,
  val firstEventTimeMillis: Long,
  val eventTimeMillis: Long,
  val idleDurationMillis: Long,
)
