/*
 * Contract for evaluating a named scenario for an account against request info, returning one
 * result.
 */
package com.amazon.soter.scenario

import com.amazon.soter.common.model.ScenarioEvaluationResult
import com.amazon.soter.evaluation.SoterEvaluationRequestInfo

interface ScenarioEvaluator {

    fun evaluate(accountName: String,
                 scenarioName: String,
                 evaluationRequestInfo: SoterEvaluationRequestInfo): ScenarioEvaluationResult
}
