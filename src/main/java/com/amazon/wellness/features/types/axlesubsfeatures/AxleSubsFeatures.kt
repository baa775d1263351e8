/*
 * Holds a nullable feature list; null and an empty list stay distinct.
 */
package com.amazon.wellness.features.types.axlesubsfeatures

data class AxleSubsFeatures(
    val features: List<Feature>?
)
