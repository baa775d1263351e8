package com.amazon.axle.vbc.vision.heuristics.posedetection

/**
 * Defines set of named pose heuristic configurations, each given as a (minimum, maximum) pair
 */
enum class PoseHeuristic {
    /**
     * The (min, max) pair sets allowed bounding-box height as a fraction of the normalized frame.
     */
    BODY_DISTANCE,

    // Unitless ratio which defines minimum/maximum distance above the top of body to consider in heuristic evaluation
    ABOVE_BODY_DISTANCE,

    // Unitless ratio which defines minimum/maximum distance below the bottom of body to consider in heuristic evaluation
    BELOW_BODY_DISTANCE,

    /**
     * No evaluator in these functions reads this entry or KNEE_DISTANCE.
     */
    LEG_DISTANCE,

    KNEE_DISTANCE,

    /**
     * The arm angle pair is in radians, within [0, PI/2] as returned by angleOfIncidence.
     */
    RIGHT_ARM_ANGLE,
    LEFT_ARM_ANGLE
}
