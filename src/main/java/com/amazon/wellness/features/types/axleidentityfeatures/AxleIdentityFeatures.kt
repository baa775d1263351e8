/*
 * Wraps a nullable list of Feature entries, so a null list is distinct from an empty one.
 */
package com.amazon.wellness.features.types.axleidentityfeatures

data class AxleIdentityFeatures(
    val features: List<Feature>?
)
