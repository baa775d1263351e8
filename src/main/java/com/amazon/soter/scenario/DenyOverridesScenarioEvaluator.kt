/*
 * Fetches a scenario's containers and policy instances, evaluates each container in order, and
 * combines the results under deny overrides. An explicit deny ends evaluation at once, any allow
 * makes the outcome ALLOW, and otherwise the outcome stays an implicit deny.
 */
package com.amazon.soter.scenario

import com.amazon.soter.common.SoterPolicyDataFetcher
import com.amazon.soter.common.model.EvaluationResult.ALLOW
import com.amazon.soter.common.model.EvaluationResult.DENY
import com.amazon.soter.common.model.ScenarioEvaluationResult
import com.amazon.soter.evaluation.SoterEvaluationRequestInfo
import com.amazon.soter.policycontainer.DenyOverridesPolicyContainerEvaluator
import com.amazon.soter.policycontainer.PolicyContainerEvaluator

/**
 * This implementation of [ScenarioEvaluator] utilizes the deny-overrides semantic to return the evaluation result
 * of the scenario.
 */
class DenyOverridesScenarioEvaluator(private val soterPolicyDataFetcher: SoterPolicyDataFetcher,
                                     private val policyContainerEvaluator: PolicyContainerEvaluator = DenyOverridesPolicyContainerEvaluator())
    : ScenarioEvaluator {

    override fun evaluate(accountName: String,
                          scenarioName: String,
                          evaluationRequestInfo: SoterEvaluationRequestInfo): ScenarioEvaluationResult {
        val policyContainers = soterPolicyDataFetcher.fetchPolicyContainers(accountName, scenarioName)
        // The instance map is built from the same container list, so both come from one fetch.
        val policyInstances = soterPolicyDataFetcher.fetchPolicyInstances(policyContainers)

        // This starting value means an empty container list, or one where nothing allows, yields
        // DENY with isImplicitDeny true.
        var result = ScenarioEvaluationResult(DENY, true)
        for (policyContainer in policyContainers) {
            val containerResult = policyContainerEvaluator.evaluatePolicyHierarchy(
                    policyContainer, policyInstances, evaluationRequestInfo)
            // Example: results [ALLOW, implicit DENY, explicit DENY] return the third; [implicit
            // DENY, ALLOW] return ALLOW, false.
            if (containerResult.evaluationResult == DENY && !containerResult.isImplicitDeny) {
                return containerResult
            } else if (containerResult.evaluationResult == ALLOW) {
                result = ScenarioEvaluationResult(ALLOW, false)
            }
        }
        return result
    }
}
