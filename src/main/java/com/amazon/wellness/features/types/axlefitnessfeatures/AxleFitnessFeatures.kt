/*
 * Holds a nullable list of Feature entries; the list itself may be null, but its elements cannot
 * be.
 */
package com.amazon.wellness.features.types.axlefitnessfeatures

data class AxleFitnessFeatures(
    val features: List<Feature>?
)
