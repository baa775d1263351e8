/*
 * Has the same fields as the connectivity Feature but is a separate type, so values of one cannot
 * be passed as the other.
 */
package com.amazon.wellness.features.types.axledeviceoverlayfeatures

data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
