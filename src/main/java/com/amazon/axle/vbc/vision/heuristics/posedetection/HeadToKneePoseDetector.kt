package com.amazon.axle.vbc.vision.heuristics.posedetection

import android.util.Size

import com.amazon.axle.vbc.twirl.DetectionType
import com.amazon.axle.vbc.vision.model.LandmarkType
import com.amazon.axle.vbc.vision.model.data.Landmark

import java.util.NoSuchElementException

/**
 * Detects and evaluates a head to knee pose.
 */
class HeadToKneePoseDetector(
    private val confidenceThreshold: Float = 10f,
): PoseDetector {

    /**
     * Unlike the full-body detector, ankles are removed before any check, so they are never
     * required.
     */
    override val detectionType = DetectionType.HEAD_TO_KNEE

    // Mapping of the range of values that are accepted for each heuristic. This helps in
    // determining the appropriate feedback for a particular pose.
    private var heuristics = mapOf(
        PoseHeuristic.BODY_DISTANCE to Pair(0.35f, 0.95f),
        PoseHeuristic.KNEE_DISTANCE to Pair(0.64f, 1.2f),
        PoseHeuristic.RIGHT_ARM_ANGLE to Pair(Math.toRadians(20.0).toFloat(), Math.toRadians(50.0).toFloat()),
        PoseHeuristic.LEFT_ARM_ANGLE to Pair(Math.toRadians(20.0).toFloat(), Math.toRadians(50.0).toFloat()),
        PoseHeuristic.ABOVE_BODY_DISTANCE to Pair(0.01f, 0.48f),
        PoseHeuristic.BELOW_BODY_DISTANCE to Pair(0.1f, 1.20f)
    )

    // Expanded pose values to use if no error is found.
    private val expandedHeuristics = mapOf(
        PoseHeuristic.BODY_DISTANCE to Pair(0.35f, 0.95f),
        PoseHeuristic.KNEE_DISTANCE to Pair(0.44f, 1.4f),
        PoseHeuristic.RIGHT_ARM_ANGLE to Pair(Math.toRadians(15.0).toFloat(), Math.toRadians(55.0).toFloat()),
        PoseHeuristic.LEFT_ARM_ANGLE to Pair(Math.toRadians(15.0).toFloat(), Math.toRadians(55.0).toFloat()),
        PoseHeuristic.ABOVE_BODY_DISTANCE to Pair(0.01f, 0.48f),
        PoseHeuristic.BELOW_BODY_DISTANCE to Pair(0.1f, 1.20f)
    )

    // Joints ignored for head to knee frames
    private val excludedJoints = setOf(
        LandmarkType.RIGHT_ANKLE,
        LandmarkType.LEFT_ANKLE,
    )
    /**
     * Leg spread is measured between the knees for this pose.
     */
    private val bottomJoints = Pair(LandmarkType.RIGHT_KNEE, LandmarkType.LEFT_KNEE)
    private val kneeJoints = setOf(
        LandmarkType.RIGHT_KNEE,
        LandmarkType.LEFT_KNEE
    )

    /**
     * Evaluate the provided body landmarks.
     *
     * @param landmarks the body landmarks to evaluate
     * @param originalImageSize if defined this indicates the width and height of the original image
     * **Returns** Error type found (if one exists)
     */
    @Throws(IllegalArgumentException::class)
    override fun evaluatePose(landmarks: Map<LandmarkType, Landmark>, originalImageSize: Size): List<PoseError> {
        // Landmarks to be ignored during observation checks.
        val filteredLandmarks = landmarks.filterKeys { key -> key !in (excludedJoints) }

        // A missing landmark surfaces as IllegalArgumentException, wrapping the
        // NoSuchElementException raised by getValue.
        try {
            val observedErrors = evaluateLandmarks(filteredLandmarks, originalImageSize)
            if (observedErrors.isEmpty()) {
                // Once an evaluation has no errors, the expanded ranges replace the starting ones
                // for every later call on this instance.
                heuristics = expandedHeuristics
            }

            return observedErrors
        } catch (e: NoSuchElementException) {
            throw IllegalArgumentException("Pose detection called with missing landmarks", e)
        }
    }

    /**
     * Evaluate the provided landmark subset.
     *
     * @param bodyLandmarks the landmarks to evaluate
     * @param originalImageSize if defined this indicates the width and height of the original image
     * **Returns** Error type found (if one exists)
     */
    private fun evaluateLandmarks(bodyLandmarks: Map<LandmarkType, Landmark>, originalImageSize: Size): List<PoseError> {

        // Landmarks to be ignored during observation checks.
        val filteredLandmarks = bodyLandmarks.filterKeys { key -> key !in (leftArmJoints union rightArmJoints union kneeJoints) }

        // Check if the correct landmarks are present
        evaluatePresence(filteredLandmarks, confidenceThreshold)?.let {
            // Landmarks are not visible, return early
            return listOf(it)
        }

        // Check the general positioning of the full body profile
        evaluatePlacement(filteredLandmarks, heuristics)?.let {
            return listOf(it)
        }


        // Check for occluded knee or arm landmarks.
        val occludedLandmark = bodyLandmarks.filter { it.value.confidence < confidenceThreshold }

        // Uses the landmarks with ankles already removed, so only knees and arm joints can put the
        // pose into this branch.
        if (occludedLandmark.isNotEmpty()) {
            val occludedKnees = occludedLandmark.filter { kneeJoints.contains(it.key) }

            // A low-confidence knee is read as the subject being too close, unless an occlusion
            // error is found first.
            if (occludedKnees.isNotEmpty()) {
                // Check for occlusion before distance as these techniques can be similar
                evaluateOcclusion(filteredLandmarks, heuristics)?.let {
                    return listOf(it)
                }

                return listOf(PoseError.SUBJECT_TOO_CLOSE)
            } else {
                // With no knee occluded, only low-confidence arm joints can reach this call.
                evaluateArmPresence(occludedLandmark)?.let {
                    return it
                }
            }
        }


        // Runs only after the occlusion checks, because the two can give similar signals.
        evaluateDistance(bodyLandmarks, heuristics)?.let {
            return listOf(it)
        }

        // Multiple errors can be shown simultaneously with below steps
        val errorList = ArrayList<PoseError>()

        // Check the general positioning of the legs
        errorList.addAll(evaluateKnees(bodyLandmarks))

        // Check the general positioning of the arms
        errorList.addAll(evaluateArms(bodyLandmarks, originalImageSize, heuristics))

        return errorList
    }

    /**
     * Evaluate the positioning of knees with respect to each other.
     *
     * @param landmarks the body landmarks to evaluate
     */
    private fun evaluateKnees(landmarks: Map<LandmarkType, Landmark>): List<PoseError> {
        // Shoulders must be present or getValue throws, which surfaces to the caller as
        // IllegalArgumentException.
        val rightShoulder = landmarks.getValue(LandmarkType.RIGHT_SHOULDER)
        val leftShoulder = landmarks.getValue(LandmarkType.LEFT_SHOULDER)
        val bottomRight = landmarks.getValue(bottomJoints.first)
        val bottomLeft = landmarks.getValue(bottomJoints.second)

        val bottomJointDistance = PoseCalculator.distanceBetweenPoints(bottomRight, bottomLeft)
        val shoulderDistance = PoseCalculator.distanceBetweenPoints(rightShoulder, leftShoulder)

        val errorList = ArrayList<PoseError>()
        heuristics[PoseHeuristic.KNEE_DISTANCE]?.let {
            // For example, knees 32 apart and shoulders 50 apart give 0.64, the starting lower
            // limit. Once the expanded ranges apply, 0.44 to 1.4 is accepted.
            val ratio = bottomJointDistance / shoulderDistance
            if (ratio < it.first) errorList.add(PoseError.LEGS_TOO_CLOSE)
            else if (ratio > it.second) errorList.add(PoseError.LEGS_TOO_FAR)
        }
        return errorList
    }
}
