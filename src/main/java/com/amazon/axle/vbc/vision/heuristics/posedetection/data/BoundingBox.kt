package com.amazon.axle.vbc.vision.heuristics.posedetection.data

/** Box given by its top, bottom, left and right coordinates  */
data class BoundingBox(
    val top: Float,
    val bottom: Float,
    val left: Float,
    val right: Float
) {
    // Height of bounding box
    fun height(): Float {
        // Uses the absolute difference, so the result is never negative even if top and bottom are
        // swapped.
        return Math.abs(bottom - top)
    }
}
