package com.amazon.wellness.connectivity.metrics

import com.amazon.wellness.platform.sync.StageState

/**
 * Each accessory can have multiple subscriptions.
 * This state captures the consolidated state of all the subscriptions for an accessory at a point in time.
 */
sealed class ConsolidatedSubscriberState(
    open val stateTransitionTimeMillis: Long,
) {
    /**
     * No subscription has begun yet, so only the transition time is known.
     */
    data class NotStarted(
        override val stateTransitionTimeMillis: Long,
    ) : ConsolidatedSubscriberState(stateTransitionTimeMillis)

    /**
     * Subscriptions that have already ended stay in terminatedSubscriptions while others are still
     * running.
     */
    data class Active(
        override val stateTransitionTimeMillis: Long,
        val activeSubscriptions: Map<String, SubscriberState>,
        val terminatedSubscriptions: Map<String, SubscriberState>,
    ) : ConsolidatedSubscriberState(stateTransitionTimeMillis)

    /**
     * terminalState may be null when no stage state was recorded for the accessory.
     */
    data class Terminated(
        override val stateTransitionTimeMillis: Long,
        val consolidatedIdleTime: Long,
        val terminalState: StageState?,
        val terminatedSubscriptions: Map<String, SubscriberState>
    ) : ConsolidatedSubscriberState(stateTransitionTimeMillis)
}
