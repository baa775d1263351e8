/*
 * Wraps an optional list of Feature entries; the list may be null.
 */
package com.amazon.wellness.features.types.axlejonifeatures

data class AxleJoniFeatures(val features: List<Feature>?)
