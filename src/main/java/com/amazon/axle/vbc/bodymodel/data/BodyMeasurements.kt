/*
 * Holds six float body measurements, from footToJaw to each leg.
 */
package com.amazon.axle.vbc.bodymodel.data

data class BodyMeasurements(
    val footToJaw: Float,
    val spine: Float,
    val rightArm: Float,
    val leftArm: Float,
    val rightLeg: Float,
    val leftLeg: Float
)
