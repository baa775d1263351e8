/*
 * Records rep-count prediction results by id for an exercise run on top of the shared calc
 * invocation tracker; clean empties the map and then resets the base tracker state.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.exercise

import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount.RepCountPredictionResult
import com.amazon.wellness.aiwAlgorithms.trackers.CalcInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.CalcVersion

class ExerciseInvocationTracker : CalcInvocationTracker(CalcVersion()) {
    var idToPoseResults: HashMap<String, RepCountPredictionResult> = HashMap()

    fun addNewRepCountResults(id: String, predictionResult: RepCountPredictionResult) {
        // A repeated id replaces the earlier result.
        idToPoseResults[id] = predictionResult
    }

    fun clean() {
        idToPoseResults.clear()
        cleanState()
    }

    override fun getJson(params: Map<String, Any>): String {
        return ""
    }
}
