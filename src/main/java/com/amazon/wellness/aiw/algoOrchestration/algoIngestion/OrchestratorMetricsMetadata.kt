/*
 * Copies the orchestrator-level AiwAlgoOrchestratorMetrics into a Jackson-annotated data class
 * with snake_case keys. AlgoProcessingMetadata.buildMetadata pairs it with the per-calculator map
 * inside AlgoMetricsMetadata.
 */
package com.amazon.wellness.aiw.algoOrchestration.algoIngestion

import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoOrchestratorMetrics
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class OrchestratorMetricsMetadata @JsonCreator constructor(
    @JsonProperty(value = "run_attempts") val invocationAttempts: Int,
    @JsonProperty(value = "avg_latency_ms")val avgLatencyMs: Double,
    @JsonProperty(value = "pass_through_rate")val passThroughRate: Double,
    @JsonProperty(value = "success_rate")val successRate: Double,
    @JsonProperty(value = "avg_frame_process_time")val avgFrameProcessTime: Double,
    @JsonProperty(value = "time_overhead")val timeOverhead: Double
){
    companion object{
        fun fromOrchestratorMetrics(metrics: AiwAlgoOrchestratorMetrics): OrchestratorMetricsMetadata{
            // Arguments are positional. Five of them are Double, so their order must match the
            // constructor, or values land under the wrong keys without any compile error.
            return OrchestratorMetricsMetadata(
                metrics.invocationAttempts,
                metrics.avgLatencyMs,
                metrics.passThroughRate,
                metrics.successRate,
                metrics.avgFrameProcessTime,
                metrics.timeOverhead
            )
        }
    }
}
