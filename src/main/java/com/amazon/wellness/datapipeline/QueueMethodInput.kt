package com.amazon.wellness.datapipeline

import com.amazon.wellness.platform.metrics.BoundServiceMetrics

/**
 * The input to a model function -- should only be possible the messages it is allowed to handle right now
 *
 * @param config
 * @param state
 * @param metrics
 * @param msg - The actor message being handled
 */
internal data class QueueMethodInput<T, out M : QueueActorMessage<T>>(
  val config: QueueActorConfiguration<T>,
  val state: InternalQueueActorState<T>,
  val metrics: BoundServiceMetrics,
  val msg: M,
)
