/*
 * Wraps a nullable list of insights Feature entries, so a null list is distinct from an empty one.
 */
package com.amazon.wellness.features.types.axleinsightsfeatures

data class AxleInsightsFeatures(
    val features: List<Feature>?
)
