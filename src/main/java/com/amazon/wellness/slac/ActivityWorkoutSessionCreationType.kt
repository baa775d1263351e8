/*
 * Lists how a workout session was created, each constant carrying a string value identical to its
 * name, with fromValue converting such a string back.
 */
package com.amazon.wellness.slac

/**
 * Workout session creation type
 */
enum class ActivityWorkoutSessionCreationType(val value: String) {
    Automatic("Automatic"),
    EditedAutomatic("EditedAutomatic"),
    LabsWorkout("LabsWorkout"),
    LiveWorkout("LiveWorkout"),
    Manual("Manual"),
    WorkoutsAI("WorkoutsAI");

    companion object {
        /**
         * Uses an exact, case-sensitive match: "Manual" gives Manual, but "manual" throws
         * IllegalArgumentException, and a new constant needs its own branch here too.
         */
        fun fromValue(value: String): ActivityWorkoutSessionCreationType = when (value) {
            "Automatic" -> ActivityWorkoutSessionCreationType.Automatic
            "EditedAutomatic" -> ActivityWorkoutSessionCreationType.EditedAutomatic
            "LabsWorkout" -> ActivityWorkoutSessionCreationType.LabsWorkout
            "LiveWorkout" -> ActivityWorkoutSessionCreationType.LiveWorkout
            "Manual" -> ActivityWorkoutSessionCreationType.Manual
            "WorkoutsAI" -> ActivityWorkoutSessionCreationType.WorkoutsAI
            else -> throw IllegalArgumentException()
        }
    }
}
