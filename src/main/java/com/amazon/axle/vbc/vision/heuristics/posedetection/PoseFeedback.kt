/*
 * Lists the single user-facing suggestions that getRawFeedback derives from a list of pose errors;
 * PoseFeedbackTransformer then returns the most frequent one across its rolling window.
 */
package com.amazon.axle.vbc.vision.heuristics.posedetection

/**
 * Represents aggregate user facing feedback / suggestions for adjusting poses as interpreted from
 * underlying [PoseError]'s
 */
enum class PoseFeedback(val label: String) {
    /**
     * Chosen when none of the checked errors is present.
     */
    subjectInAPose("subject_in_a_pose"),
    subjectTooClose("subject_too_close"),
    subjectNotInFrame("subject_not_in_frame"),
    subjectNotFullyVisible("subject_not_fully_visible"),
    subjectTooFar("subject_too_far"),
    subjectTooLow("subject_too_low"),
    leftArmWide("left_arm_wide"),
    leftArmClose("left_arm_close"),
    rightArmWide("right_arm_wide"),
    rightArmClose("right_arm_close"),
    leftArmWideRightArmClose("left_arm_wide_right_arm_close"),
    leftArmCloseRightArmWide("left_arm_close_right_arm_wide"),
    armsWide("arms_wide"),
    armsClose("arms_close"),
    legsClose("legs_close"),
    legsFar("legs_far")
}
