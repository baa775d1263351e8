/*
 * Holds one detected body part with its point and confidence values.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms

import android.graphics.PointF

class KeyPoint(
    var bodyPart: BodyPart = BodyPart.BELLY_BUTTON,
    var maxPoint: PointF = PointF(0f, 0f),
    var maxConfidence: Float = 0f,
    var calibratedConfidence: Float = 0f,
    var calibratedError: Float = 0f
) {
    /**
     * Shows only calibratedConfidence, at two decimals, e.g. "LEFT_KNEE - (0.87)".
     */
    fun getOutputString(): String {
        return "$bodyPart - (${"%.2f".format(calibratedConfidence)})"
    }
}
