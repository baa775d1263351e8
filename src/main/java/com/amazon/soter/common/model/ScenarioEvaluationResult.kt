package com.amazon.soter.common.model

/**
 * Results from evaluating a scenario
 * @param evaluationResult    Result of policy evaluation (ALLOW/DENY)
 * @param isImplicitDeny      Whether the DENY is explicit or implicit
 */
open class ScenarioEvaluationResult (
  val evaluationResult: EvaluationResult,
  val isImplicitDeny: Boolean
)
