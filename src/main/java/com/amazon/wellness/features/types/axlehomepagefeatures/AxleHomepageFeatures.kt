package com.amazon.wellness.features.types.axlehomepagefeatures

/**
 * Both the list and its individual elements may be null.
 */
data class AxleHomepageFeatures(
    val features: List<Feature?>?
)
