/*
 * Holds a nullable list of Feature entries, so a null list and an empty list compare unequal.
 */
package com.amazon.wellness.features.types.axlelabsfeatures

data class AxleLabsFeatures(
    val features: List<Feature>?
)
