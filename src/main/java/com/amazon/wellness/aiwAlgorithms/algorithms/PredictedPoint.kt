/*
 * Pairs a point, given as a float list, with its confidence.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms

class PredictedPoint(
    var maxPoint: List<Float>,
    var maxConfidence: Float
) {

}
