/*
 * Outcome codes whose names become the rejection code of JS promises through logErrorAndReject.
 */
package com.amazon.wellness.aiw.algoOrchestration

internal enum class AlgoOrchestrationStatus {
  Success,
  Failure,
  OrchestratorNotFound,
  OrchestratorStarted,
  OrchestratorNotStopped,
  CameraNotAvailable,
  InvalidModelPath,
  InvalidModelFile,
  InvalidModelType,
  InvalidOrchestratorName,
  MetricsNotAvailable,
  SessionInfoNotAvailable
}
