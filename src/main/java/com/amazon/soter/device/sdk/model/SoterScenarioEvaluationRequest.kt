/*
 * Pairs a scenario name with the request info to evaluate it against.
 */
package com.amazon.soter.device.sdk.model

import com.amazon.soter.evaluation.SoterEvaluationRequestInfo

class SoterScenarioEvaluationRequest(
    val scenarioName: String,
    val soterEvaluationRequestInfo: SoterEvaluationRequestInfo
)
