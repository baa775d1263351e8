package com.amazon.wellness.playback.overlays.featureGating

enum class FGSTreatment(val treatment: String) {
    /** Representing treatment value "C" which means that the feature is disabled */
    C("C"),

    /** Representing treatment value "T1" */
    T1("T1"),

    /** Representing treatment value "T2" */
    T2("T2");

    companion object {
        /**
         * Maps a String to FGSTreatment
         *
         * @param treatment The string representation of the treatment
         * @return The corresponding FGSTreatment, default to "C" (disabled) for null or unknown value
         */
        fun from(treatment: String?): FGSTreatment {
            // Matching is exact and case-sensitive: "T1" gives T1, while "t1", "T3" or null give
            // C.
            return when (treatment) {
                T1.treatment -> T1
                T2.treatment -> T2
                else -> C // Default or unknown values
            }
        }
    }
}
