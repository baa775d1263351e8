/*
 * Describes one feature entry; only the two refresh flags are non-null, and
 * includeAsArcusAttribute alone may be omitted.
 */
package com.amazon.wellness.features.types.axleplatformfeatures

data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
