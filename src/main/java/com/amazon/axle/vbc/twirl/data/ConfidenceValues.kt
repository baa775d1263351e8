/*
 * Holds one confidence score for each of eight named frame positions.
 */
package com.amazon.axle.vbc.twirl.data

data class ConfidenceValues(
    val frontFrame: Double,
    val backFrame: Double,
    val leftFrame: Double,
    val rightFrame: Double,
    val frontRightFrame: Double,
    val frontLeftFrame: Double,
    val backRightFrame: Double,
    val backLeftFrame: Double
)
