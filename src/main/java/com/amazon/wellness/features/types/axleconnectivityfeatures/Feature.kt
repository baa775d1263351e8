/*
 * Holds one feature's treatment strings and refresh flags; only includeAsArcusAttribute has a
 * default, null, so every other argument must be passed.
 */
package com.amazon.wellness.features.types.axleconnectivityfeatures

data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
