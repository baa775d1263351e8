package com.amazon.wellness.platform.coroutines

import com.amazon.wellness.platform.metrics.ServiceMetrics

import kotlinx.coroutines.CompletableDeferred

/**
 * A Record carries the recorder and the metric to record with it.
 */
internal sealed class InnerMessage {
    /**
     * Complete hands over a deferred that is completed to signal the work is done.
     */
    data class Record(val recorder: ServiceMetrics, val metric: Metric): InnerMessage()
    class Complete(val continuation: CompletableDeferred<Unit>): InnerMessage()
}
