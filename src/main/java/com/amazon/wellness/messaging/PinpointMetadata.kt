package com.amazon.wellness.messaging

/**
 * Various expected shapes of Pinpoint metadata: a journey or a campaign.
 */
sealed class PinpointMetadata {
    /**
     * Every id is nullable, so a Journey may exist with some or all ids missing.
     */
    data class Journey(
        val journeyId: String?,
        val journeyActivityId: String?,
        val journeyRunId: String?,
    ) : PinpointMetadata()

    /**
     * Campaign ids are nullable as well; callers must handle absent values.
     */
    data class Campaign(
        val campaignId: String?,
        val campaignTreatmentId: String?,
        val campaignActivityId: String?,
    ) : PinpointMetadata()
}
