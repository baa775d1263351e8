/*
 * Jackson target for algorithm metrics JSON: a "calculators" object keyed by name and an
 * "orchestrator" object, each null when absent.
 */
package com.amazon.wellness.aiw.algoOrchestration.algoIngestion

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class AlgoMetricsMetadata @JsonCreator constructor(
    @JsonProperty("calculators") val calculatorMetrics: Map<String, CalculatorMetricsMetadata>?,
    @JsonProperty("orchestrator") val orchestratorMetrics: OrchestratorMetricsMetadata?
)
