/*
 * Contract for checking one policy instance against a request, yielding allow or deny, whether a
 * deny was implicit, and the evaluation time.
 */
package com.amazon.soter.common

import com.amazon.balsa.error.MissingRequiredContextKeysException
import com.amazon.balsa.error.PolicyEvaluationException
import com.amazon.soter.common.model.PolicyEvaluationResult
import com.amazon.soter.evaluation.SoterEvaluationRequestInfo
import com.amazon.soter.types.policy.PolicyInstance

interface SoterPolicyEvaluator {
  /**
   * The annotation exposes both library exceptions and the local one as checked exceptions to Java
   * callers.
   */
  @Throws(
    MissingRequiredContextKeysException::class,
    PolicyEvaluationException::class,
    SoterPolicyEvaluationException::class
  )
  fun evaluatePolicyInstance(
    policyInstance: PolicyInstance,
    soterEvaluationRequestInfo: SoterEvaluationRequestInfo
  ): PolicyEvaluationResult
}
