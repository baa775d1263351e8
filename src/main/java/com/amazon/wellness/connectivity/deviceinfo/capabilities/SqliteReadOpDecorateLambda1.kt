package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent

/**
 * Binds two metric events to a read block for later invocation.
 */
class SqliteReadOpDecorateLambda1(
    private val secondaryEvent: MetricEvent,
    private val primaryEvent: MetricEvent,
    private val block: suspend (List<MetricEvent>) -> Any?
) {
    /** Runs the read block with both the primary and the secondary metric event. */
    suspend operator fun invoke(): Any? {
        // The primary event always comes first in the list, followed by the secondary.
        return block(listOf(primaryEvent, secondaryEvent))
    }
}
