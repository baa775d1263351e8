/*
 * Contract for turning one policy container and the scenario's instance map into a result for one
 * request.
 */
package com.amazon.soter.policycontainer

import com.amazon.soter.common.model.PolicyContainer
import com.amazon.soter.common.model.ScenarioEvaluationResult
import com.amazon.soter.evaluation.SoterEvaluationRequestInfo
import com.amazon.soter.types.policy.PolicyInstance

interface PolicyContainerEvaluator {

    fun evaluatePolicyHierarchy(policyContainer: PolicyContainer,
                                policyInstances: Map<String, PolicyInstance>,
                                evaluationRequestJson: SoterEvaluationRequestInfo): ScenarioEvaluationResult
}
