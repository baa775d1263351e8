package com.amazon.axle.vbc.vision.heuristics.posedetection

import android.util.Size

import com.amazon.axle.vbc.twirl.DetectionType
import com.amazon.axle.vbc.vision.model.LandmarkType
import com.amazon.axle.vbc.vision.model.data.Landmark

import java.util.NoSuchElementException

/**
 * Detects and evaluates a full body pose.
 */
class FullBodyPoseDetector(
    private val confidenceThreshold: Float = 10f,
): PoseDetector {

    override val detectionType = DetectionType.FULL

    /**
     * Held in a var because the first error-free evaluation swaps it for the wider expanded
     * ranges, and the swap is never undone.
     */
    private var heuristics = mapOf(
        PoseHeuristic.BODY_DISTANCE to Pair(0.50f, 0.95f),
        PoseHeuristic.LEG_DISTANCE to Pair(0.8f, 1.4f),
        PoseHeuristic.RIGHT_ARM_ANGLE to Pair(Math.toRadians(20.0).toFloat(), Math.toRadians(50.0).toFloat()),
        PoseHeuristic.LEFT_ARM_ANGLE to Pair(Math.toRadians(20.0).toFloat(), Math.toRadians(50.0).toFloat()),
        PoseHeuristic.ABOVE_BODY_DISTANCE to Pair(0.01f, 0.48f),
        PoseHeuristic.BELOW_BODY_DISTANCE to Pair(0.1f, 1.20f)
    )

    /**
     * Same keys as the starting ranges with looser leg and arm limits, e.g. leg ratio 0.6 to 1.6
     * instead of 0.8 to 1.4.
     */
    private val expandedHeuristics = mapOf(
        PoseHeuristic.BODY_DISTANCE to Pair(0.50f, 0.95f),
        PoseHeuristic.LEG_DISTANCE to Pair(0.6f, 1.6f),
        PoseHeuristic.RIGHT_ARM_ANGLE to Pair(Math.toRadians(15.0).toFloat(), Math.toRadians(55.0).toFloat()),
        PoseHeuristic.LEFT_ARM_ANGLE to Pair(Math.toRadians(15.0).toFloat(), Math.toRadians(55.0).toFloat()),
        PoseHeuristic.ABOVE_BODY_DISTANCE to Pair(0.01f, 0.48f),
        PoseHeuristic.BELOW_BODY_DISTANCE to Pair(0.1f, 1.20f)
    )

    private val legJoints = setOf(
        LandmarkType.RIGHT_KNEE,
        LandmarkType.RIGHT_ANKLE,
        LandmarkType.LEFT_KNEE,
        LandmarkType.LEFT_ANKLE,
    )
    /**
     * Leg spread is measured between the ankles for this pose.
     */
    private val bottomJoints = Pair(LandmarkType.RIGHT_ANKLE, LandmarkType.LEFT_ANKLE)

    /**
     * Evaluate the provided body landmarks.
     *
     * @param landmarks the body landmarks to evaluate
     * @param originalImageSize if defined this indicates the width and height of the original image
     * **Returns** Error type found (if one exists)
     */
    @Throws(IllegalArgumentException::class)
    override fun evaluatePose(landmarks: Map<LandmarkType, Landmark>, originalImageSize: Size): List<PoseError> {
        // Every getValue lookup below throws NoSuchElementException for an absent landmark; it is
        // rethrown here as IllegalArgumentException.
        try {
            val observedErrors = evaluateLandmarks(landmarks, originalImageSize)
            if (observedErrors.isEmpty()) {
                // After one clean pose the detector stays tolerant for all later calls on this
                // instance.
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
        val filteredLandmarks = bodyLandmarks.filterKeys { key -> key !in (leftArmJoints union rightArmJoints union legJoints) }

        // Check if the correct landmarks are present
        evaluatePresence(filteredLandmarks, confidenceThreshold)?.let {
            // Landmarks are not visible, return early
            return listOf(it)
        }

        // Check the general positioning of the full body profile
        evaluatePlacement(filteredLandmarks, heuristics)?.let {
            // Only one placement error is reported, and later checks are skipped.
            return listOf(it)
        }

        // Check for occluded leg or arm landmarks.
        val occludedLandmark = bodyLandmarks.filter { it.value.confidence < confidenceThreshold }

        // Occlusion is judged on the unfiltered landmarks, so arm and leg joints below the
        // confidence threshold count here.
        if (occludedLandmark.isNotEmpty()) {
            val occludedAnkles = occludedLandmark.filter { legJoints.contains(it.key) }

            // A low-confidence knee or ankle means the lower body is cut off; unless occlusion
            // explains it, the subject is treated as too close.
            if (occludedAnkles.isNotEmpty()) {
                evaluateOcclusion(filteredLandmarks, heuristics)?.let {
                    return listOf(it)
                }

                return listOf(PoseError.SUBJECT_TOO_CLOSE)
            } else {
                // Only arm joints can be low-confidence in this branch, since leg joints were
                // handled above.
                evaluateArmPresence(occludedLandmark)?.let {
                    return it
                }
            }
        }

        // Timing important: Checks for occlusion before distance as these techniques can be
        // similar
        evaluateDistance(bodyLandmarks, heuristics)?.let {
            // Distance is checked only after occlusion, because the two can look alike.
            return listOf(it)
        }

        // Multiple errors can be shown simultaneously with below steps
        val errorList = ArrayList<PoseError>()

        // Check the general positioning of the legs
        errorList.addAll(evaluateLegs(bodyLandmarks))

        // Check the general positioning of the arms
        errorList.addAll(evaluateArms(bodyLandmarks, originalImageSize, heuristics))

        return errorList
    }

    /**
     * Evaluate the positioning of legs with respect to each other.
     *
     * @param landmarks the body landmarks to evaluate
     */
    private fun evaluateLegs(landmarks: Map<LandmarkType, Landmark>): List<PoseError> {
        val rightShoulder = landmarks.getValue(LandmarkType.RIGHT_SHOULDER)
        val leftShoulder = landmarks.getValue(LandmarkType.LEFT_SHOULDER)
        val bottomRight = landmarks.getValue(bottomJoints.first)
        val bottomLeft = landmarks.getValue(bottomJoints.second)
        val bottomJointDistance = PoseCalculator.distanceBetweenPoints(bottomRight, bottomLeft)
        val shoulderDistance = PoseCalculator.distanceBetweenPoints(rightShoulder, leftShoulder)

        val errorList = ArrayList<PoseError>()
        // With ankles 40 apart and shoulders 50 apart the ratio is 0.8, right on the starting
        // lower limit. Zero shoulder distance gives infinity or NaN, and NaN fails both
        // comparisons.
        heuristics[PoseHeuristic.LEG_DISTANCE]?.let { (min, max) ->
            val ratio = bottomJointDistance / shoulderDistance
            if (ratio < min) errorList.add(PoseError.LEGS_TOO_CLOSE)
            else if (ratio > max) errorList.add(PoseError.LEGS_TOO_FAR)
        }
        return errorList
    }
}
