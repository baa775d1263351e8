/*
 * WaitingForContext keeps a mutable list of metrics; Ready holds a ServiceMetrics recorder
 * instead.
 */
package com.amazon.wellness.platform.coroutines

import com.amazon.wellness.platform.metrics.ServiceMetrics

internal sealed class MetricsActorState {
    class WaitingForContext(val pendingMetrics: MutableList<Metric>): MetricsActorState()
    class Ready(val serviceMetrics: ServiceMetrics): MetricsActorState()
}
