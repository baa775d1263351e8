package com.amazon.wellness.connectivity.downchannel.storage

import com.amazon.client.metrics.thirdparty.MetricEvent

/**
 * The op name is unused; block simply runs with this event as receiver.
 */
internal suspend fun <R> MetricEvent.decorate(op: String, block: suspend MetricEvent.() -> R): R {
    return block()
}
