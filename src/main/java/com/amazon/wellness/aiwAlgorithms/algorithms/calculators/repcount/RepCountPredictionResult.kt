/*
 * Holds one rep count result: the rep total, the frame's rep flag as a string, named signal
 * values, two frame ids and three stage timings.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount

import com.amazon.wellness.aiwAlgorithms.algorithms.utils.TimestampedId

class RepCountPredictionResult(
    var numReps: Int,
    var repsCountFlagType: String,
    var signalTypeToSignalValue: Map<String, Float>,
    var midRepFrameTsId: TimestampedId,
    var previousEndRepFrameTsId: TimestampedId,
    var preProcessTime: Long,
    var inferenceTime: Long,
    var postProcessTime: Long
)
