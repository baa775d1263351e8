package com.amazon.wellness.aiwAlgorithms.metrics

import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName

/**
 * Metrics of one orchestrator session: the orchestrator's own and one entry per calculator it ran.
 */
data class AiwAlgoMetrics(
    val orchestratorMetrics: AiwAlgoOrchestratorMetrics,
    val calcNameToMetrics: Map<CalcName, AiwAlgoCalculatorMetrics>
)
