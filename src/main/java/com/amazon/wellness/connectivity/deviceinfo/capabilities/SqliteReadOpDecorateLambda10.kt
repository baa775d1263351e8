package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.client.metrics.thirdparty.MetricEvent

/**
 * Variant that records the read against the primary event alone.
 */
class SqliteReadOpDecorateLambda10(
    private val primaryEvent: MetricEvent,
    private val block: suspend (List<MetricEvent>) -> Any?
) {
    /** Runs the read block with the primary metric event only. */
    suspend operator fun invoke(): Any? {
        // A single-element list.
        return block(listOf(primaryEvent))
    }
}
