/*
 * Holds a nullable list whose entries may themselves be null.
 */
package com.amazon.wellness.features.types.axleplatformfeatures

data class AxlePlatformFeatures(
    val features: List<Feature?>?
)
