/*
 * Gives a lookup from exercise name to a positional embedding number, plus a median helper for
 * lists of floats.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount

class RepCountUtils {

    companion object {

        /*
        Exercise types mapped to their positional embedding value.
        Nomenclature: <exercise_name>: <exercise_positional_embedding_value>
        */
        val exeTypeEmbV1 = hashMapOf(
            "DEFAULT" to -1,
            "curtsy_lunge" to 0,
            "good_morning" to 1,
            "jump_squat" to 2,
            "kneeling_pushup" to 3,
            "plank_to_down_dog" to 4,
            "plank_with_ankle_taps" to 5,
            "push_ups" to 6,
            "reverse_lunge" to 7,
            "side_lunge" to 8,
            "single_leg_deadlift" to 9,
            "squat_thrust" to 10,
            "squats" to 11,
            "t_push_up" to 12,
            "v_up_single_leg_alternating_touch" to 13
        )

        /**
         * Sorts the caller's list in place when sorted is false, then takes the middle value, or
         * the mean of the two middle values for an even size: [7, 1, 5, 3] becomes [1, 3, 5, 7]
         * and gives (5 + 3) / 2 = 4. An empty list counts as even size, so indexing it throws
         * IndexOutOfBoundsException.
         */
        fun calculateMedian(array: MutableList<Float>, sorted: Boolean): Float {
            if (!sorted)
                array.sort()

            return if (array.size % 2 == 0)
                (array[array.size / 2] + array[array.size / 2 - 1]) / 2
            else
                array[(array.size - 1) / 2]
        }
    }
}
