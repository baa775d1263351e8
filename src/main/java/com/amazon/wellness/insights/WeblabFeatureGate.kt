package com.amazon.wellness.insights

import com.amazon.wellness.platform.manifest.PlatformLifecycleHandler

/**
 * Check with weblab the state of the given [weblabName]. If the customer is in the T1 treatment group, this feature
 * is enabled.
 *
 * When customers are first assigned to the feature gate's treatment group, a trigger will be sent to weblab.
 */
class WeblabFeatureGate(private val weblabName: String) : FeatureGate {
    private val log = createInsightsLogger("WeblabFeatureGate")

    override suspend fun isEnabled(): Boolean {
        return try {
            val weblab = PlatformLifecycleHandler.getWeblabClient()
            // Any treatment other than T1 counts as disabled. The same call also records a trigger
            // for this weblab.
            weblab.getTreatmentAndRecordTrigger(weblabName) == weblabTreatmentGroup
        } catch (e: Exception) {
            log.e("Failed to get treatment for weblab $weblabName", e)
            // Every failure, including failing to get the client, becomes FeatureGatingException
            // so callers handle a single type. Only the message of the cause is kept.
            throw FeatureGatingException(e.message)
        }
    }

    /**
     * Although it is declared after isEnabled, this is set at construction, before any call can
     * run.
     */
    private val weblabTreatmentGroup = "T1"
}
