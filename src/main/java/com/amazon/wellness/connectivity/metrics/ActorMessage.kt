package com.amazon.wellness.connectivity.metrics

/**
 * Represents a message that will be used to send work to the actor coroutine.
 *
 * @param work The work function that the Connectivity Subscriber actor should execute.
 * This function accepts the current [ConsolidatedSubscriberState]
 * and produces an updated [ConsolidatedSubscriberState].
 */
internal data class ActorMessage(
    val traceId: String,
    val work: suspend (ConsolidatedSubscriberState?) -> ConsolidatedSubscriberState
)
