package com.amazon.wellness.aiw.algoOrchestration

/**
 * Metric kinds reported per algorithm; rates are percentages and execution time is a per-frame
 * average.
 */
enum class AlgoOrchestratorMetricType {
    ProcessedFrames, // number of frames processed by the algorithm
    PassThroughRate, // % of frames processed successfully by algo over all frames captured
    SuccessRate, // % of frames running successfully without exceptions of processed
    ExecutionTime, // avg execution time per frame
}
