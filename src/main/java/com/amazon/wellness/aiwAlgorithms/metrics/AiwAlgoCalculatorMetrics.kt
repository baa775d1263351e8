package com.amazon.wellness.aiwAlgorithms.metrics

/**
 * Per-calculator summary of one session; latencies in ms, frame rates in outputs per second, rates
 * are fractions of 1.
 */
data class AiwAlgoCalculatorMetrics(
    val invocationAttempts: Int,
    val avgLatencyMs: Double,
    val maxLatencyMs: Double,
    val minLatencyMs: Double,
    val latencySTD: Double,
    val passThroughRate: Double,
    val successRate: Double,
    val avgFrameRate: Double,
    val minFrameRate: Double,
    val maxFrameRate: Double,
    val frameRateSTD: Double
)
