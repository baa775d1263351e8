/*
 * Bundles a rep-count prediction with an input id, creation and orchestration timestamps, and
 * per-key duplicate counts for form-error calculation.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calcinputs

import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount.RepCountPredictionResult

class FormErrorsCalcInput(
    val inputId: String,
    val inputCreationTimeMicro: Long,
    val orchStartTimeNano: Long,
    val repsPredictionResult: RepCountPredictionResult,
    val repsCalcInputNumDups: Map<String, Int>,
){

}
