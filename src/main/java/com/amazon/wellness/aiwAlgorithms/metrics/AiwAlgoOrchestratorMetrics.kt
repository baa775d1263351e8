/*
 * Holds one session's orchestrator-level figures: attempt count, averaged timings, overhead and
 * two rates.
 */
package com.amazon.wellness.aiwAlgorithms.metrics

data class AiwAlgoOrchestratorMetrics(val invocationAttempts: Int, val avgLatencyMs: Double,
                                      val avgFrameProcessTime: Double, val timeOverhead: Double, val passThroughRate: Double, val successRate: Double)
