package com.amazon.wellness.platform.metrics

/**
 * [MetricOptions] is an optional data class serves as a container for options for how
 * the metrics received from the service for the bound method should be handled.
 *
 * @property logMetrics flag for whether or not the metrics generated from a method should display
 * as a log the method is run
 * @property recordMetrics flag for whether or not the metrics generated from a method should be
 * recorded
 * @property customPivots overrides the type of pivots to default uniform pivots for method
 */
data class MetricOptions(
        val logMetrics: Boolean = false,
        val recordMetrics: Boolean = true,
        val customPivots: Set<String> = emptySet(),

        @Deprecated("The useMinerva option will be fixed in this task: " +
                "https://issues.tracker.example/browse/AXLE-35187")
        val useMinerva: Boolean = false
)
