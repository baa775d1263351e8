/*
 * Maps three body parts to fixed integers in a mutable hash map.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms

val keyPointsMap = hashMapOf(
    BodyPart.HEAD_TOP to 1,
    BodyPart.LEFT_SHOULDER_JOINT to 9,
    BodyPart.RIGHT_SHOULDER_JOINT to 21
)
