/*
 * One feature's treatment names and refresh flags; only the two refresh flags cannot be null.
 */
package com.amazon.wellness.features.types.axlelabsfeatures

data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
