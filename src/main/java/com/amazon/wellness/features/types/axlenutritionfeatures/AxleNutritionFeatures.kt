/*
 * Wraps a nullable Feature list; a missing list stays null rather than becoming empty.
 */
package com.amazon.wellness.features.types.axlenutritionfeatures

data class AxleNutritionFeatures(
    val features: List<Feature>?
)
