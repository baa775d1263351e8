/*
 * Holds form-error severities, their confidence arrays and normalized probabilities, filled by
 * Jackson from the JSON keys named on the constructor; setErrorSeverity changes one severity in
 * place.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise

import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class FormErrorsDataEvent @JsonCreator constructor(
    @JsonProperty("errorSeverities") var errorSeverities: IntArray,
    @JsonProperty("errorSeveritiesConfidences") val errorSeveritiesConfidences: Array<FloatArray>,
    @JsonProperty("normalizedProbabilities") val normalizedProbabilities: FloatArray
) {
    @Throws(AiwRuntimeError::class)
    fun setErrorSeverity(index: Int, sev: Int) {
        // An index equal to the size, e.g. 3 for three severities, raises AiwRuntimeError instead
        // of writing.
        if (index >= errorSeverities.size) {
            throw AiwRuntimeError("Cannot set new severity, [index=$index]")
        }
        errorSeverities[index] = sev
    }
}
