/*
 * Evaluates one policy container by running the policy stored under its name through the Lorveza
 * evaluator, then copying that result and its implicit-deny flag into a scenario result. Only
 * global containers are handled; any other container throws.
 */
package com.amazon.soter.policycontainer

import com.amazon.soter.common.SoterPolicyEvaluationException
import com.amazon.soter.common.SoterPolicyEvaluator
import com.amazon.soter.common.model.PolicyContainer
import com.amazon.soter.common.model.ScenarioEvaluationResult
import com.amazon.soter.evaluation.SoterEvaluationRequestInfo
import com.amazon.soter.types.policy.PolicyInstance
import com.amazon.soter.lorveza.evaluation.LorvezaSoterPolicyEvaluator

class DenyOverridesPolicyContainerEvaluator : PolicyContainerEvaluator {

    private val policyEvaluator: SoterPolicyEvaluator = LorvezaSoterPolicyEvaluator()

    override fun evaluatePolicyHierarchy(policyContainer: PolicyContainer,
                                         policyInstances: Map<String, PolicyInstance>,
                                         evaluationRequestJson: SoterEvaluationRequestInfo): ScenarioEvaluationResult {
        if (policyContainer.isGlobal) {
            // Throws NullPointerException if the map has no instance under the container's policy
            // name.
            val evaluationResult = policyEvaluator.evaluatePolicyInstance(policyInstances[policyContainer.policyName]!!, evaluationRequestJson)
            return ScenarioEvaluationResult(evaluationResult.evaluationResult, evaluationResult.isImplicitDeny)
        }
        // Every non-global container reaches this throw.
        throw SoterPolicyEvaluationException("Currently Soter support Global Policies with Lorveza")
    }
}
