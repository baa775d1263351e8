/*
 * Wraps an optional list of Feature entries; the list may be null.
 */
package com.amazon.wellness.features.types.axlejackfeatures

data class AxleJackFeatures(val features: List<Feature>?)
