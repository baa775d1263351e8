package com.amazon.soter.common.model

import com.amazon.balsa.engine.EvaluationResponse

/**
 * Results from evaluating a policy
 * @param evaluationResult Result of policy evaluation (ALLOW/DENY)
 * @param isImplicitDeny Whether the DENY is explicit or implicit
 * @param evaluationTime time it took for evaluation
 */
open class PolicyEvaluationResult(
  val evaluationResult: EvaluationResult,
  val isImplicitDeny: Boolean,
  val evaluationTime: Long
) {
  companion object {
    /**
     * Factory Method to create a PolicyEvaluationResult from EvaluationResponse
     *
     * @param response Evaluation Response from balsa
     * @return PolicyEvaluationResult representing the corresponding balsa response
     */
    fun fromEvaluationResponse(response: EvaluationResponse): PolicyEvaluationResult {
      // Order matters: allow is checked first, then explicit deny, and anything else falls through
      // to an implicit deny.
      return when {
        // An allow is never marked implicit, so isImplicitDeny is false here.
        response.isAllowed -> PolicyEvaluationResult(EvaluationResult.ALLOW, false, response.evaluationTime)
        // An explicit deny keeps isImplicitDeny false; only the fallback branch sets it true.
        response.isExplicitDeny -> PolicyEvaluationResult(EvaluationResult.DENY, false, response.evaluationTime)
        else -> PolicyEvaluationResult(EvaluationResult.DENY, true, response.evaluationTime)
      }
    }
  }
}
