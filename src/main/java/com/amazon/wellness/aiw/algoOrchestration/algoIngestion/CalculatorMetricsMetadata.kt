/*
 * Copies one calculator's AiwAlgoCalculatorMetrics into a Jackson-annotated value whose latency,
 * rate and frame-rate statistics are written under snake_case keys.
 * AlgoProcessingMetadata.getCalculatorMetricsMetadata calls fromCalculatorMetrics once for each
 * calculator entry.
 */
package com.amazon.wellness.aiw.algoOrchestration.algoIngestion

import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoCalculatorMetrics
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * This is not a data class, so equals compares references, and two instances with identical
 * numbers are not equal.
 */
class CalculatorMetricsMetadata @JsonCreator constructor(
    @JsonProperty(value = "run_attempts")val invocationAttempts: Int,
    @JsonProperty(value = "avg_latency_ms")val avgLatencyMs: Double,
    @JsonProperty(value = "max_latency_ms")val maxLatencyMs: Double,
    @JsonProperty(value = "min_latency_ms")val minLatencyMs: Double,
    @JsonProperty(value = "pass_through_rate")val passThroughRate: Double,
    @JsonProperty(value = "success_rate")val successRate: Double,
    @JsonProperty(value = "latency_std")val latencySTD: Double,
    @JsonProperty(value = "avg_frame_rate")val avgFrameRate: Double,
    @JsonProperty(value = "min_frame_rate")val minFrameRate: Double,
    @JsonProperty(value = "max_frame_rate")val maxFrameRate: Double,
    @JsonProperty(value = "frame_rate_std")val frameRateSTD: Double,
){
    companion object{
        fun fromCalculatorMetrics(metrics: AiwAlgoCalculatorMetrics): CalculatorMetricsMetadata{
            // Arguments are positional and must follow the constructor order. Ten of them are
            // Double, so a swapped pair would still compile and would write values under the wrong
            // keys.
            return CalculatorMetricsMetadata(
                metrics.invocationAttempts,
                metrics.avgLatencyMs,
                metrics.maxLatencyMs,
                metrics.minLatencyMs,
                metrics.passThroughRate,
                metrics.successRate,
                metrics.latencySTD,
                metrics.avgFrameRate,
                metrics.minFrameRate,
                metrics.maxFrameRate,
                metrics.frameRateSTD
            )
        }
    }
}
