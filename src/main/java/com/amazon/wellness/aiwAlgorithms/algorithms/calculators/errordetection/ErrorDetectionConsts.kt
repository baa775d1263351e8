/*
 * Holds shared constants: how many error kinds each exercise name has, and a small positive term
 * added to scale divisors.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.errordetection

class ErrorDetectionConsts {

    companion object {

        /**
         * Lookups use exact snake_case names, and a name not listed returns null.
         */
        val exerciseTypeToNumOfErrors = hashMapOf<String, Int>(
            "good_morning" to 1,
            "jump_squat" to 1,
            "plank_with_ankle_taps" to 2,
            "reverse_lunge_with_rotation" to 1,
            "t_push_up" to 3,
            "kneeling_pushup" to 3,
            "plank_knee_to_elbow_on_forearms" to 2,
            "plank_to_down_dog" to 1,
            "push_ups" to 3,
            "reverse_lunge" to 2,
            "side_lunge" to 2,
            "squat_thrust" to 2,
            "squats" to 4,
            "v_up_single_leg_alternating_touch" to 1,
            "single_leg_deadlift" to 1
        )

        /**
         * spatialNormRep adds this to the rep scale, so a zero scale still gives a divisor of
         * 0.001.
         */
        var devFactor: Float = 1e-3f
            private set
    }
}
