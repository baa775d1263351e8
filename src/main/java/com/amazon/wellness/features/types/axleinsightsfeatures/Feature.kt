/*
 * Describes one insights feature entry, and only the two refresh flags must always be supplied.
 */
package com.amazon.wellness.features.types.axleinsightsfeatures

data class Feature(
    val defaultTreatment: String?,
    val feature: String?,
    val includeAsArcusAttribute: Boolean? = null,
    val preRolloverTreatment: String?,
    val refreshOnDeviceSync: Boolean,
    val refreshOnHomePageLoad: Boolean
)
