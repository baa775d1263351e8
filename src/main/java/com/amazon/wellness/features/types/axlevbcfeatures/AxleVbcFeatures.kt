/*
 * Wraps a nullable list of this package's own Feature type, not the subs one.
 */
package com.amazon.wellness.features.types.axlevbcfeatures

data class AxleVbcFeatures(
    val features: List<Feature>?
)
