/*
 * Defines two ordered keypoint chains. Each starts with head and neck, followed by one side's
 * joints from shoulder to ankle, first the right side and then the left.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning

import com.amazon.wellness.aiwAlgorithms.algorithms.BodyPart

internal var keyPointsSet1: Array<BodyPart> = arrayOf(
    BodyPart.HEAD_TOP,
    BodyPart.MIDDLE_NECK,
    BodyPart.RIGHT_SHOULDER_JOINT,
    BodyPart.RIGHT_ELBOW,
    BodyPart.RIGHT_WRIST,
    BodyPart.RIGHT_HIP,
    BodyPart.RIGHT_KNEE,
    BodyPart.RIGHT_ANKLE)

internal var keyPointsSet2: Array<BodyPart> = arrayOf(
    BodyPart.HEAD_TOP,
    BodyPart.MIDDLE_NECK,
    BodyPart.LEFT_SHOULDER_JOINT,
    BodyPart.LEFT_ELBOW,
    BodyPart.LEFT_WRIST,
    BodyPart.LEFT_HIP,
    BodyPart.LEFT_KNEE,
    BodyPart.LEFT_ANKLE )
