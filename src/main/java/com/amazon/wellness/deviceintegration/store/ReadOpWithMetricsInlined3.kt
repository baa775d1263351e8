package com.amazon.wellness.deviceintegration.store

import com.amazon.client.metrics.thirdparty.MetricEvent
import kotlinx.coroutines.coroutineScope

/**
 * Internal wrapper function that runs an AxleDeviceInformationStore operation that does not have a return type
 * with the list of its metric events.
 */
@JvmSynthetic
internal suspend inline fun AxleDeviceInformationStore.unitOp(
    primaryEvent: MetricEvent,
    crossinline block: suspend (List<MetricEvent>) -> Unit,
) {
    // Unit variant of op; the scope still waits for every child coroutine before returning.
    coroutineScope { block(listOf(primaryEvent)) }
}
