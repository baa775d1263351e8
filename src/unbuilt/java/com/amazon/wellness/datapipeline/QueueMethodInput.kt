package com.amazon.wellness.datapipeline

import com.amazon.wellness.platform.metrics.BoundServiceMetrics

/**
 * The input to a model function -- should only be possible the messages it is allowed to handle right now
 *
 * @param config
 * @param state
 * @param metrics
 * @param msg - Only not null if the message holds an ActorMessage
 */
internal data class QueueMethodInput<T, out M : QueueActorMessage<T>>(
  val config: QueueActorConfiguration<T>,
  val state: InternalQueueActorState<T>,
  val metrics: BoundServiceMetrics,
  val msg: M?,
)
