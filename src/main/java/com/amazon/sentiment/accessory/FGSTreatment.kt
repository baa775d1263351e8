/*
 * Lists the treatments C, T1 and T2 and turns a string into one of them.
 */
package com.amazon.sentiment.accessory

enum class FGSTreatment(val featureTreatment: String) {
    C("C"),
    T1("T1"),
    T2("T2");
    companion object {
        /**
         * The match is exact, so null, "t1" or any other string gives null.
         */
        fun from(featureName: String?): FGSTreatment? {
            return when (featureName) {
                C.featureTreatment -> C
                T1.featureTreatment -> T1
                T2.featureTreatment -> T2
                else -> null
            }
        }
    }
}
