/*
 * Lists, for each of fourteen exercise names, the form-error names that apply to it, from one
 * error per exercise up to four for squats.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.errordetection

/**
 * Several errors, such as incomplete_descent, appear under more than one exercise. Looking up a
 * name with no entry returns null.
 */
val EXERCISE_NAME_TO_ERRORS_MAPPING: Map<String, List<String>> = mapOf(
    "good_morning" to listOf(
        "rounded_back",
    ),
    "kneeling_pushup" to listOf(
        "head_dropping_downward",
        "hips_above_line_of_shoulder_to_knee",
        "incomplete_descent",
    ),
    "plank_to_down_dog" to listOf(
        "hips_below_line_of_shoulder_to_ankle",
    ),
    "push_ups" to listOf(
        "head_dropping_downward",
        "hips_below_line_of_shoulder_and_ankle_push_up",
        "incomplete_descent",
    ),
    "t_push_up" to listOf(
        "head_dropping_downward",
        "hips_below_line_of_shoulder_to_ankle",
        "incomplete_descent",
    ),
    "reverse_lunge" to listOf(
        "knee_tracking_inside_midline_of_foot",
        "torso_tilt",
    ),
    "reverse_lunge_with_rotation" to listOf(
        "torso_tilt",
    ),
    "side_lunge" to listOf(
        "foot_not_facing_forward",
        "incomplete_descent",
    ),
    "squat_thrust" to listOf(
        "hips_above_line_of_shoulder_to_ankle",
        "hips_below_line_of_shoulder_to_ankle",
    ),
    "squats" to listOf(
        "head_forward_of_knees",
        "heels_off_floor_squat",
        "hips_not_below_top_of_knees",
        "knee_inside_midline_of_foot",
    ),
    "v_up_single_leg_alternating_touch" to listOf(
        "incomplete_reach",
    ),
    "jump_squat" to listOf(
        "knee_tracks_inside_line_of_foot",
    ),
    "plank_with_ankle_taps" to listOf(
        "hips_above_line_of_shoulder_to_ankle",
        "hips_below_line_of_shoulder_to_ankle"
    ),
    "single_leg_deadlift" to listOf(
        "shoulders_uneven_single_leg_deadlift"
    )

)
