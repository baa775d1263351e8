package com.amazon.wellness.connectivity.metrics.concordance

import com.amazon.client.metrics.thirdparty.MetricEvent
import java.util.concurrent.TimeUnit

/**
 * These give the operation/event pairs readable names; first is the operation and second is the
 * event.
 */
val Pair<ConcordanceOperation, ConcordanceEvent>.operation: ConcordanceOperation
    get() = first

val Pair<ConcordanceOperation, ConcordanceEvent>.event: ConcordanceEvent
    get() = second

/**
 * Records a duration given in nanoseconds as a timer in milliseconds.
 */
fun MetricEvent.addNanosecondTimer(
    metricName: String,
    valueNs: Long
) {
    // One millisecond is 1,000,000 ns, so 2,500,000 ns becomes 2.5 ms. Double division keeps the
    // fraction.
    val value = valueNs.toDouble() / TimeUnit.MILLISECONDS.toNanos(1).toDouble()

    addTimer(metricName, value)
}
