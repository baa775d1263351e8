package com.amazon.wellness.platform.featuregating

/**
 * A request to fetch a treatment for a specific feature
 *
 * @param name Feature name
 * @param refreshIntervalInMins The frequency, in minutes, at which a particular feature
 * should be refreshed. Defaults to once per hour.
 */
data class FeatureTreatmentRequest(
    val name: String,
    val refreshIntervalInMins: Int = 60,
)
