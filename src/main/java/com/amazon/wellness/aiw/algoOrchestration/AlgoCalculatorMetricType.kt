package com.amazon.wellness.aiw.algoOrchestration

/**
 * Metric kinds an algorithm calculator can report.
 */
enum class AlgoCalculatorMetricType {
  PassThroughRate, // passthrough rate is good when an algorithm doesn't have a proper artifact to measure success, i.e. pose estimation
  SuccessRate, // success rate is best for prediction algorithms that have a labeled artifact they aim to predict, i.e. exercise classification, rep counting
  ExecutionTime,
  MaxExecutionTime,
  MinExecutionTime
}
