/*
 * Enumerates the live-workout subtypes, each paired with a string value equal to its constant
 * name, and converts such strings back to constants. The value property gives the string for a
 * constant, and the companion's fromValue goes the other way with an exact, case-sensitive match
 * over an explicit list of branches. Anything not listed makes fromValue throw
 * IllegalArgumentException. The two directions are kept in step by hand, so a constant and its
 * when branch must be added or renamed together.
 */
package com.amazon.wellness.slac

/**
 * ActivityLiveWorkoutSessionSubtype
 */
enum class ActivityLiveWorkoutSessionSubtype(val value: String) {
    /**
     * Every constant's value is spelled exactly like its name, so value and name agree. Constants
     * are listed alphabetically, and since ordinal follows declaration order, inserting one here
     * shifts the ordinal of every constant after it.
     */
    Badminton("Badminton"),
    Barre("Barre"),
    Baseball("Baseball"),
    Basketball("Basketball"),
    Boxing("Boxing"),
    Climbing("Climbing"),
    CrossCountrySki("CrossCountrySki"),
    Cycling("Cycling"),
    Dancing("Dancing"),
    Elliptical("Elliptical"),
    FieldHockey("FieldHockey"),
    Football("Football"),
    FunctionalFitness("FunctionalFitness"),
    Golf("Golf"),
    Gymnastics("Gymnastics"),
    Hiit("Hiit"),
    Hiking("Hiking"),
    Housework("Housework"),
    IntervalTraining("IntervalTraining"),
    JumpRope("JumpRope"),
    Kayaking("Kayaking"),
    MartialArts("MartialArts"),
    MountainBiking("MountainBiking"),
    /**
     * Other is an ordinary member that only the string "Other" reaches; fromValue does not fall
     * back to it for unrecognized input.
     */
    Other("Other"),
    Paddleboarding("Paddleboarding"),
    Pilates("Pilates"),
    Rowing("Rowing"),
    Running("Running"),
    Skiing("Skiing"),
    Soccer("Soccer"),
    Squash("Squash"),
    Stairmaster("Stairmaster"),
    Stretching("Stretching"),
    Surfing("Surfing"),
    Swimming("Swimming"),
    TableTennis("TableTennis"),
    Tennis("Tennis"),
    Triathlon("Triathlon"),
    Volleyball("Volleyball"),
    Walking("Walking"),
    Weightlifting("Weightlifting"),
    Yardwork("Yardwork"),
    /**
     * The semicolon closes the constant list, which Kotlin requires before the companion object
     * body.
     */
    Yoga("Yoga");

    companion object {
        /**
         * Maps a string to its constant by exact match: "Hiit" returns Hiit, while "HIIT", "hiit",
         * " Hiit" or an empty string reach the else branch and throw IllegalArgumentException with
         * no message, so callers passing outside input must be ready to catch it.
         */
        fun fromValue(value: String): ActivityLiveWorkoutSessionSubtype = when (value) {
            "Badminton" -> ActivityLiveWorkoutSessionSubtype.Badminton
            "Barre" -> ActivityLiveWorkoutSessionSubtype.Barre
            "Baseball" -> ActivityLiveWorkoutSessionSubtype.Baseball
            "Basketball" -> ActivityLiveWorkoutSessionSubtype.Basketball
            "Boxing" -> ActivityLiveWorkoutSessionSubtype.Boxing
            "Climbing" -> ActivityLiveWorkoutSessionSubtype.Climbing
            "CrossCountrySki" -> ActivityLiveWorkoutSessionSubtype.CrossCountrySki
            "Cycling" -> ActivityLiveWorkoutSessionSubtype.Cycling
            "Dancing" -> ActivityLiveWorkoutSessionSubtype.Dancing
            "Elliptical" -> ActivityLiveWorkoutSessionSubtype.Elliptical
            "FieldHockey" -> ActivityLiveWorkoutSessionSubtype.FieldHockey
            "Football" -> ActivityLiveWorkoutSessionSubtype.Football
            "FunctionalFitness" -> ActivityLiveWorkoutSessionSubtype.FunctionalFitness
            "Golf" -> ActivityLiveWorkoutSessionSubtype.Golf
            "Gymnastics" -> ActivityLiveWorkoutSessionSubtype.Gymnastics
            "Hiit" -> ActivityLiveWorkoutSessionSubtype.Hiit
            "Hiking" -> ActivityLiveWorkoutSessionSubtype.Hiking
            "Housework" -> ActivityLiveWorkoutSessionSubtype.Housework
            "IntervalTraining" -> ActivityLiveWorkoutSessionSubtype.IntervalTraining
            "JumpRope" -> ActivityLiveWorkoutSessionSubtype.JumpRope
            "Kayaking" -> ActivityLiveWorkoutSessionSubtype.Kayaking
            "MartialArts" -> ActivityLiveWorkoutSessionSubtype.MartialArts
            "MountainBiking" -> ActivityLiveWorkoutSessionSubtype.MountainBiking
            "Other" -> ActivityLiveWorkoutSessionSubtype.Other
            "Paddleboarding" -> ActivityLiveWorkoutSessionSubtype.Paddleboarding
            "Pilates" -> ActivityLiveWorkoutSessionSubtype.Pilates
            "Rowing" -> ActivityLiveWorkoutSessionSubtype.Rowing
            "Running" -> ActivityLiveWorkoutSessionSubtype.Running
            "Skiing" -> ActivityLiveWorkoutSessionSubtype.Skiing
            "Soccer" -> ActivityLiveWorkoutSessionSubtype.Soccer
            "Squash" -> ActivityLiveWorkoutSessionSubtype.Squash
            "Stairmaster" -> ActivityLiveWorkoutSessionSubtype.Stairmaster
            "Stretching" -> ActivityLiveWorkoutSessionSubtype.Stretching
            "Surfing" -> ActivityLiveWorkoutSessionSubtype.Surfing
            "Swimming" -> ActivityLiveWorkoutSessionSubtype.Swimming
            "TableTennis" -> ActivityLiveWorkoutSessionSubtype.TableTennis
            "Tennis" -> ActivityLiveWorkoutSessionSubtype.Tennis
            "Triathlon" -> ActivityLiveWorkoutSessionSubtype.Triathlon
            "Volleyball" -> ActivityLiveWorkoutSessionSubtype.Volleyball
            "Walking" -> ActivityLiveWorkoutSessionSubtype.Walking
            "Weightlifting" -> ActivityLiveWorkoutSessionSubtype.Weightlifting
            "Yardwork" -> ActivityLiveWorkoutSessionSubtype.Yardwork
            "Yoga" -> ActivityLiveWorkoutSessionSubtype.Yoga
            else -> throw IllegalArgumentException()
        }
    }
}
