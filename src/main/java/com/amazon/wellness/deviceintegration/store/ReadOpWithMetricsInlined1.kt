package com.amazon.wellness.deviceintegration.store

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.coroutineScope

/**
 * Internal wrapper function that runs an AxleDeviceInformationStore operation with the list of its metric events.
 */
@JvmSynthetic
internal suspend inline fun <T> AxleDeviceInformationStore.op(
    primaryEvent: MetricEvent,
    crossinline block: suspend (List<MetricEvent>) -> T,
): T {
    // coroutineScope makes the caller wait for any children the block launches and cancels them if
    // it fails.
    return coroutineScope { block(listOf(primaryEvent)) }
}
