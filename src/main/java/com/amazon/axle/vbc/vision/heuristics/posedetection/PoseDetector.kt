package com.amazon.axle.vbc.vision.heuristics.posedetection

import android.util.Size

import com.amazon.axle.vbc.twirl.DetectionType
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseError.LEFT_ARM_TOO_CLOSE
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseError.LEFT_ARM_TOO_WIDE
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseError.RIGHT_ARM_TOO_CLOSE
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseError.RIGHT_ARM_TOO_WIDE
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseError.SUBJECT_NOT_FULLY_VISIBLE
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseError.SUBJECT_TOO_CLOSE
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseError.SUBJECT_TOO_FAR
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseError.SUBJECT_TOO_LOW
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseHeuristic.ABOVE_BODY_DISTANCE
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseHeuristic.BELOW_BODY_DISTANCE
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseHeuristic.BODY_DISTANCE
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseHeuristic.LEFT_ARM_ANGLE
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseHeuristic.RIGHT_ARM_ANGLE
import com.amazon.axle.vbc.vision.model.LandmarkType
import com.amazon.axle.vbc.vision.model.LandmarkType.LEFT_SHOULDER
import com.amazon.axle.vbc.vision.model.LandmarkType.LEFT_WRIST
import com.amazon.axle.vbc.vision.model.LandmarkType.RIGHT_SHOULDER
import com.amazon.axle.vbc.vision.model.LandmarkType.RIGHT_WRIST
import com.amazon.axle.vbc.vision.model.data.Landmark

/**
 * Generalized Interface to perform heuristic evaluation on poses
 */
interface PoseDetector {
    /**
     * The detection type whose heuristic configuration evaluatePose applies.
     */
    val detectionType: DetectionType

    /**
     * Performs a heuristic evaluation of the inputted landmarks based on the underlying heuristic configuration for
     * the given detectorType.
     *
     * If the inputted landmarks violate any given heuristic, returns corresponding list of PoseErrors.
     *
     * @param landmarks inputted landmarks to perform heuristic evaluation on
     * @return a list of [PoseError]'s described by the given landmarks in reference to underlying heuristic configuration
     * @throws IllegalArgumentException if inputted landmark data is incompatible with given heuristics, i.e.
     *         if the inputted landmarks don't contain the landmark joints required to perform pose evaluation
     */
    @Throws(IllegalArgumentException::class)
    fun evaluatePose(landmarks: Map<LandmarkType, Landmark>,
                     originalImageSize: Size
    ): List<PoseError>

}

/**
 * Throws NoSuchElementException from getValue if either shoulder or wrist is missing. Adds at most
 * one error per arm, and only for arms whose angle heuristic is configured.
 */
internal fun evaluateArms(
    landmarks: Map<LandmarkType, Landmark>,
    originalImageSize: Size,
    armHeuristics: Map<PoseHeuristic, Pair<Float, Float>>
): List<PoseError> {
    // Get pose normalized landmark points
    val rightShoulder = landmarks.getValue(RIGHT_SHOULDER)
    // Landmark y grows downward, so a wrist with smaller y than its shoulder is raised above it.
    val leftShoulder = landmarks.getValue(LEFT_SHOULDER)
    val rightWrist = landmarks.getValue(RIGHT_WRIST)
    val leftWrist = landmarks.getValue(LEFT_WRIST)

    // Calculate Angle of incidences
    val theta1 = PoseCalculator.angleOfIncidence(rightShoulder, rightWrist, originalImageSize)
    // theta2 is compared against LEFT_ARM_ANGLE and theta1 against RIGHT_ARM_ANGLE, so these two
    // must stay paired with their sides.
    val theta2 = PoseCalculator.angleOfIncidence(leftShoulder, leftWrist, originalImageSize)

    val armErrors: MutableList<PoseError> = mutableListOf()

    // If angle outside of specified range, add corresponding PoseError

    armHeuristics[RIGHT_ARM_ANGLE]?.let { (minAngle, maxAngle) ->
        if ((theta1 > maxAngle) || (rightShoulder.y > rightWrist.y)) {
            // A raised wrist counts as too wide whatever the angle, since the angle alone cannot
            // tell raised from lowered.
            armErrors.add(RIGHT_ARM_TOO_WIDE)
        } else if (theta1 < minAngle) {
            armErrors.add(RIGHT_ARM_TOO_CLOSE)
        }
    }
    armHeuristics[LEFT_ARM_ANGLE]?.let { (minAngle, maxAngle) ->
        if ((theta2 > maxAngle) || (leftShoulder.y > leftWrist.y)) {
            armErrors.add(LEFT_ARM_TOO_WIDE)
        } else if (theta2 < minAngle) {
            armErrors.add(LEFT_ARM_TOO_CLOSE)
        }
    }

    return armErrors
}

internal fun evaluateDistance(
    landmarks: Map<LandmarkType, Landmark>,
    distanceHeuristics: Map<PoseHeuristic, Pair<Float, Float>>,
): PoseError? {
    val boundingBox = PoseCalculator.boundingBox(landmarks.values)
    // Share of frame above the body relative to body height. Example: top 0.1, bottom 0.9 gives
    // 0.1 / 0.8 = 0.125. A zero-height box (one landmark) divides by zero.
    val aboveRatio = boundingBox.let{it.top / it.height()}
    // BODY_DISTANCE is checked before ABOVE_BODY_DISTANCE and returns early, so at most one error
    // comes back.
    distanceHeuristics[BODY_DISTANCE]?.let {(bBoxMin, bBoxMax) ->
        if (boundingBox.height()  < bBoxMin){
            return SUBJECT_TOO_FAR}
        else if(boundingBox.height() > bBoxMax) {
            return SUBJECT_TOO_CLOSE
        }
    }
    // Only the minimum of ABOVE_BODY_DISTANCE is used here; too little headroom reads as standing
    // too close.
    distanceHeuristics[ABOVE_BODY_DISTANCE]?.let {(min, _) ->
        if(aboveRatio < min){
            return SUBJECT_TOO_CLOSE
        }
    }
    return null
}

internal fun evaluateOcclusion(
    landmarks: Map<LandmarkType, Landmark>,
    occlusionHeuristics: Map<PoseHeuristic, Pair<Float, Float>>
): PoseError? {
    val boundingBox = PoseCalculator.boundingBox(landmarks.values)
    // Uncovered space below the body relative to body height. Example: top 0.1, bottom 0.7 gives
    // 0.3 / 0.6 = 0.5.
    val belowRatio = boundingBox.let{ (1 - it.bottom) / it.height()}
    // getValue throws NoSuchElementException if BELOW_BODY_DISTANCE is not configured.
    val (_, max) = occlusionHeuristics.getValue(BELOW_BODY_DISTANCE)
    if (belowRatio > max) {
        return SUBJECT_NOT_FULLY_VISIBLE
    }
    return null
}

internal fun evaluatePlacement(
    landmarks: Map<LandmarkType, Landmark>,
    alignmentHeuristics: Map<PoseHeuristic, Pair<Float, Float>>
): PoseError? {
    val boundingBox = PoseCalculator.boundingBox(landmarks.values)
    // Uses the maximum of ABOVE_BODY_DISTANCE as an absolute top coordinate, not as the ratio
    // evaluateDistance uses.
    val (_, max) = alignmentHeuristics.getValue(ABOVE_BODY_DISTANCE)
    if (boundingBox.top > max) {
        return SUBJECT_TOO_LOW
    }
    return null
}

/**
 * Any of these joints being present at all is reported, regardless of position.
 */
internal val leftArmJoints = setOf(LandmarkType.LEFT_ELBOW, LandmarkType.LEFT_WRIST)
internal val rightArmJoints = setOf(LandmarkType.RIGHT_ELBOW, LandmarkType.RIGHT_WRIST)

internal fun evaluateArmPresence(landmarks: Map<LandmarkType, Landmark>): List<PoseError>? {
    val errors = mutableListOf<PoseError>()
    val leftArm = landmarks.filterKeys { it in leftArmJoints }
    if (leftArm.isNotEmpty()) {
        errors.add(PoseError.LEFT_ARM_TOO_WIDE)
    }
    val rightArm = landmarks.filterKeys { it in rightArmJoints }
    if (rightArm.isNotEmpty()) {
        errors.add(PoseError.RIGHT_ARM_TOO_WIDE)
    }
    // Returns null rather than an empty list when neither arm has any of these joints.
    return if (errors.isEmpty()) null else errors
}

/*
 * Returns a [PoseError] when any of the given [landmarks] violates the presence threshold.
 */
internal fun evaluatePresence(landmarks: Map<LandmarkType, Landmark>,
                              presenceThreshold: Float): PoseError? {
    // Any single joint below threshold is enough to report the subject as not fully in frame; an
    // empty map yields null.
    return landmarks.filter { (_, landmark) ->
        // Heuristic: joints below min confidence threshold have a likelihood of *not* being present in the original image
        landmark.confidence < presenceThreshold

    }.let { ablIncompleteErrorLandmarks ->
        // If all landmarks have confidences at or above threshold, there is no error
        return if (ablIncompleteErrorLandmarks.isNotEmpty()) {
            PoseError.SUBJECT_NOT_FULLY_IN_FRAME
        } else {
            null
        }
    }
}
