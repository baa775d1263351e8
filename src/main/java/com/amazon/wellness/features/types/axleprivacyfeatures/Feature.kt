/*
 * Has the same fields as the platform Feature but is a distinct type, so the two cannot be used
 * interchangeably.
 */
package com.amazon.wellness.features.types.axleprivacyfeatures

data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
