/*
 * Mutable holder for one prediction: severities, their confidences, probabilities, features, and
 * the time spent in each of three stages.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.errordetection

class ErrorDetectionPredictionResult(
    var errorSeverities: IntArray,
    var errorSeveritiesConf: Array<FloatArray>,
    var normalizedProbabilities: FloatArray,
    var unNormalizedProbabilities: FloatArray,
    var features: Array<FloatArray>,
    var preProcessTime: Long,
    var inferenceTime: Long,
    var postProcessTime: Long
)
