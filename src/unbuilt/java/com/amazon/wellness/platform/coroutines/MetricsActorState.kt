package com.amazon.wellness.platform.coroutines

import com.amazon.wellness.platform.metrics.ServiceMetrics

/**
 * WaitingForContext holds metrics recorded before a ServiceMetrics exists; Ready records directly.
 */
private sealed class MetricsActorState {
    class WaitingForContext(val pendingMetrics: List<Metric>): MetricsActorState()
    class Ready(val serviceMetrics: ServiceMetrics): MetricsActorState()
}
