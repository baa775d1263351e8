package com.amazon.soter.common

import com.amazon.soter.types.policy.PolicyInstance

/**
 * Interface containing methods needed for creating an executable policy objects
 * as well as any other model types
 */
interface ObjectModelAdapter<T> {
  /**
   * Get an executable policy object for a policy instance
   *
   * @param policyInstance The policy instance
   * @return The policy object from the interpreter
   */
  @Throws(SoterPolicyEvaluationException::class)
  fun getExecutablePolicy(policyInstance: PolicyInstance): T
}
