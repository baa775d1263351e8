/*
 * Wraps one orchestrator with its type, its state and optional metrics helpers, and keeps
 * snapshots of its session info keyed by random IDs. stop() ends the orchestrator and returns the
 * ID of a new snapshot. getMetrics and releaseSessionInfo then take that ID, so stop must come
 * first.
 */
package com.amazon.wellness.aiw.algoOrchestration

import com.amazon.wellness.aiw.algoOrchestration.metrics.AiwAlgoMetricsRecorder
import com.amazon.wellness.aiwAlgorithms.algorithms.AlgoOrchestratable
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorSession
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.OrchestratorType
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoMetrics
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoMetricsProducer
import java.util.HashMap
import java.util.UUID

class AiwOrchestratorTracker(
  var orchestrator: AlgoOrchestratable,
  var orchestratorType: OrchestratorType,
  var status: OrchestratorState,
  private val metricsProducer: AiwAlgoMetricsProducer? = null,
  private val metricsRecorder: AiwAlgoMetricsRecorder? = null
) {
  var idToSessionInfo = HashMap<String, OrchestratorSession>()

  fun dispose() {
    idToSessionInfo.clear()
    orchestrator.dispose()
  }

  fun getMetrics(sessionInfoId: String): AiwAlgoMetrics {
    // An unknown or already released ID throws before the producer is consulted.
    val sessionInfo = idToSessionInfo[sessionInfoId] ?: throw Exception("Session info $sessionInfoId is not available")
    val metrics = metricsProducer?.getMetrics(sessionInfo) ?: throw Exception("Metrics producer is not available")
    return metrics
  }

  fun emitMetrics(metrics: AiwAlgoMetrics) {
    // Throws when no recorder was given to the constructor.
    metricsRecorder?.sendMetrics(metrics) ?: throw Exception("Metrics recorder is not available")
  }

  fun stop(): String {
    val uuid = UUID.randomUUID().toString()
    orchestrator.stop()
    val sessionInfo = orchestrator.getSessionInfo()
    // Each stop adds a new entry, so snapshots accumulate until they are released or disposed.
    idToSessionInfo[uuid] = sessionInfo
    return uuid
  }

  fun releaseSessionInfo(sessionInfoId: String) {
    idToSessionInfo.remove(sessionInfoId)
  }
}
