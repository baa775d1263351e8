/*
 * Messages for the metrics actor: record a metric, supply a ServiceMetrics recorder, or await
 * execution or reset state, each completing through its CompletableDeferred.
 */
package com.amazon.wellness.platform.coroutines

import com.amazon.wellness.platform.metrics.ServiceMetrics

import kotlinx.coroutines.CompletableDeferred

internal sealed class MetricsActorMessage {
    class RecordMetric(val metric: Metric): MetricsActorMessage()
    class ProvideMetricRecorder(val metricRecorder: ServiceMetrics): MetricsActorMessage()
    class AwaitExecution(val continuation: CompletableDeferred<Unit>): MetricsActorMessage()
    class ResetState(val whenDone: CompletableDeferred<Unit>): MetricsActorMessage()
}
