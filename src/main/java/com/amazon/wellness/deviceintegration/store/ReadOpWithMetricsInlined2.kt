package com.amazon.wellness.deviceintegration.store

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.coroutineScope

/**
 * Internal wrapper function that runs an AxleDeviceInformationStore operation with the list of its metric events.
 */
@JvmSynthetic
internal suspend inline fun <T> AxleDeviceInformationStore.flowOp(
    primaryEvent: MetricEvent,
    crossinline block: suspend (List<MetricEvent>) -> T,
): T {
    // Same as op: the block gets a one-element list holding only primaryEvent, inside its own
    // coroutineScope.
    return coroutineScope { block(listOf(primaryEvent)) }
}
