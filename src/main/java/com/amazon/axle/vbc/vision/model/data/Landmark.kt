/*
 * Holds one detected point as x and y coordinates with a confidence score.
 */
package com.amazon.axle.vbc.vision.model.data

data class Landmark(
    val x: Float,
    val y: Float,
    val confidence: Float
)
