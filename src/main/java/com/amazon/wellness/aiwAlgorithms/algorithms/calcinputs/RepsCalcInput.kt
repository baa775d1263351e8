/*
 * Carries one MsraNet.Person into rep counting with its input id, creation and orchestration
 * timestamps, and a nullable auto-pause result.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calcinputs

import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.autopause.AutoPausePredictionResult
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning.MsraNet

class RepsCalcInput(
    val inputId: String,
    val inputCreationTimeMicro: Long,
    val person: MsraNet.Person,
    val orchStartTimeNano: Long,
    val autoPauseResult: AutoPausePredictionResult?){
}
