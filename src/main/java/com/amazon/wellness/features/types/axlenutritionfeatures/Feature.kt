/*
 * Per-feature treatment names plus two non-null refresh flags; every other field accepts null.
 */
package com.amazon.wellness.features.types.axlenutritionfeatures

data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
