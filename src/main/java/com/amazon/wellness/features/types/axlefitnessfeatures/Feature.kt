/*
 * Describes one named feature's treatments and refresh flags; only the two refresh flags are
 * non-null.
 */
package com.amazon.wellness.features.types.axlefitnessfeatures

data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
