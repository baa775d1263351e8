/*
 * Wraps a nullable list of privacy feature entries, each possibly null.
 */
package com.amazon.wellness.features.types.axleprivacyfeatures

data class AxlePrivacyFeatures(
    val features: List<Feature?>?
)
