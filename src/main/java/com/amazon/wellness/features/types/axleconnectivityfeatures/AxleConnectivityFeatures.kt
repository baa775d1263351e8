/*
 * Wraps a nullable list of connectivity Feature entries, where null differs from an empty list.
 */
package com.amazon.wellness.features.types.axleconnectivityfeatures

data class AxleConnectivityFeatures(
    val features: List<Feature>?
)
