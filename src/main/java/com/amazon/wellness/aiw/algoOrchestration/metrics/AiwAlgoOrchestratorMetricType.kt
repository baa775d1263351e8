package com.amazon.wellness.aiw.algoOrchestration.metrics

/** These are metrics generated once at the end of the algo session */
enum class AiwAlgoOrchestratorMetricType {
  /**
   * Like the calculator enum, these names become the reported metric names.
   */
  ProcessedFrames,
  SuccessRate,
  PassThroughRate,
  ExecutionTime,
  TimeOverhead,
  FrameProcessTime
}
