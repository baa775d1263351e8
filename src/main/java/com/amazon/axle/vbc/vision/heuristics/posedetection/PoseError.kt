/*
 * Lists the errors the pose evaluation functions return, each with a lowercase label string;
 * getRawFeedback checks them in a fixed priority order.
 */
package com.amazon.axle.vbc.vision.heuristics.posedetection

/**
 * Represents possible errors when pose detection runs
 */
enum class PoseError(val label: String) {
    /**
     * Returned by evaluatePresence when any landmark's confidence falls below the threshold.
     */
    SUBJECT_NOT_FULLY_IN_FRAME("subject_not_fully_in_frame"),
    SUBJECT_NOT_FULLY_VISIBLE("subject_not_fully_visible"),
    SUBJECT_TOO_CLOSE("subject_too_close"),
    SUBJECT_TOO_FAR("subject_too_far"),
    SUBJECT_TOO_LOW("subject_too_low"),
    LEFT_ARM_TOO_WIDE("left_arm_too_wide"),
    LEFT_ARM_TOO_CLOSE("left_arm_too_close"),
    RIGHT_ARM_TOO_WIDE("right_arm_too_wide"),
    RIGHT_ARM_TOO_CLOSE("right_arm_too_close"),
    LEGS_TOO_CLOSE("legs_too_close"),
    LEGS_TOO_FAR("legs_too_far")
}
