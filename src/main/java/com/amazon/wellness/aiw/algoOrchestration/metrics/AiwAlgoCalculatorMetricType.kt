package com.amazon.wellness.aiw.algoOrchestration.metrics

/** These are metrics generated once per calculator at the end of the algo session */
enum class AiwAlgoCalculatorMetricType {
  /**
   * Constant names are sent as metric names via toString, so renaming one changes the reported
   * metric.
   */
  PassThroughRate,
  SuccessRate,
  ExecutionTime,
  MaxExecutionTime,
  MinExecutionTime,
  StdExecutionTime,
  AverageFrameRate,
  MinFrameRate,
  MaxFrameRate,
  FrameRateSTD
}
