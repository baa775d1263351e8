package com.amazon.soter.device.sdk.apis

import com.amazon.soter.common.model.ScenarioEvaluationResult
import com.amazon.soter.device.sdk.model.SoterScenarioEvaluationRequest
import com.amazon.soter.evaluation.SoterEvaluationRequestInfo

/**
 * Both methods suspend, so they must be called from a coroutine.
 */
interface PolicyEvaluatorInterface {
  /**
   * Evaluate a scenario based on context input parameters
   *
   * @param scenarioName Scenario name uniquely representing scenario
   * @param soterEvaluationRequest context object describing evaluation context
   * @return [ScenarioEvaluationResult] Result from evaluating a scenario
   */
  suspend fun evaluate(scenarioName: String, soterEvaluationRequest: SoterEvaluationRequestInfo): ScenarioEvaluationResult

  /**
   * Evaluate a list of requests at once.
   *
   * @param soterEvaluationRequests List of [SoterScenarioEvaluationRequest] used for batching
   * @return List of [ScenarioEvaluationResult] Results from evaluating each scenario
   */
  suspend fun batchEvaluate(soterEvaluationRequests: List<SoterScenarioEvaluationRequest>): List<ScenarioEvaluationResult>
}
