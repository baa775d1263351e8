/*
 * Names the two treatments, each returning its own label string.
 */
package com.amazon.wellness.connectivity.featureGating

enum class ConnectivityFeatureTreatment(
    private val treatment: String
) {
    T1("T1"),
    C("C");

    fun getTreatment(): String = treatment
}
