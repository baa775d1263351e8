package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent

/**
 * Same shape as the other two-event decorator.
 */
class SqliteReadOpDecorateLambda11(
    private val secondaryEvent: MetricEvent,
    private val primaryEvent: MetricEvent,
    private val block: suspend (List<MetricEvent>) -> Any?
) {
    /** Runs the read block with both the primary and the secondary metric event. */
    suspend operator fun invoke(): Any? {
        // Primary first, then secondary.
        return block(listOf(primaryEvent, secondaryEvent))
    }
}
