/*
 * Fetches feature treatments and turns them into one FGSTreatment per feature. getFeatureTreatment
 * sends a single batch request naming every FGSFeatureNames entry, under a ten-second timeout. It
 * then looks up the requested name in the returned map and maps that value through
 * FGSTreatment.from. A timeout, a caught error, a missing name or an unknown value all end as C,
 * so callers get a treatment instead of an exception.
 */
package com.amazon.wellness.playback.overlays.featureGating

import android.content.Context

import com.amazon.wellness.platform.auth.AccountNotLoggedInException
import com.amazon.wellness.platform.featuregating.FeatureGatingClient
import com.amazon.wellness.platform.featuregating.FeatureGatingClientException
import com.amazon.wellness.platform.featuregating.FeatureGatingShared
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchRequest
import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest
import com.amazon.wellness.platform.logging.AxleLog

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * The client is deferred, so each batch request waits for it to be ready. By default it comes from
 * FeatureGatingShared.
 */
class FeatureTreatmentManager(val context: Context, private val featureGatingClient: Deferred<FeatureGatingClient> = FeatureGatingShared.featureGatingClient) {
    private val SUBTAG = "[FeatureTreatmentManager]"

    /**
     * Retrieves the FGS treatment for a specific feature.
     *
     * @param featureName The name of the feature to retrieve the treatment for.
     * @return The FGSTreatment for the specified feature, or FGSTreatment.C if not found.
     */
    suspend fun getFeatureTreatment(featureName: String): FGSTreatment {
        return try {
            // If the await plus the request take longer than ten seconds, the block is cancelled
            // and the timeout branch returns C.
            withTimeout(FGSConstants.FGS_TIMEOUT_DURATION) {
                getFeatureTreatments()
            }.let { treatments ->
                FGSTreatment.from(treatments[featureName])
            }
        } catch (e: TimeoutCancellationException) {
            AxleLog.error(
                "PlaybackCloudLogs",
                "$SUBTAG Request to FGS timed out: $e"
            )
            FGSTreatment.C
        } catch (e: Exception) {
            AxleLog.error(
                "PlaybackCloudLogs",
                "$SUBTAG Retrieving Feature Treatment failed: $e"
            )
            FGSTreatment.C
        }
    }

    /**
     * Retrieves treatments for all available features.
     *
     * @return A map of feature names to their corresponding treatment strings.
     */
    suspend fun getFeatureTreatments(): Map<String, String> {
        // Every FGSFeatureNames entry is requested together in one batch, so a new enum entry
        // joins the request automatically.
        val request = FeatureTreatmentBatchRequest(
            FGSFeatureNames.values().map { FeatureTreatmentRequest(it.featureName) }
        )

        try {
            AxleLog.debug("PlaybackCloudLogs", "$SUBTAG Getting feature treatments for (" +
                    "${request.features}")
            // Suspends until the shared client exists. When called through getFeatureTreatment,
            // this wait counts toward the ten-second timeout.
            val client: FeatureGatingClient = featureGatingClient.await()
            return client.retrieveFeatureTreatments(request)
                .successOrThrow()
                .treatments
        } catch (e: AccountNotLoggedInException) {
            AxleLog.error ("PlaybackCloudLogs", "$SUBTAG Account was not logged in, could not" +
                    " check features")
        } catch (e: FeatureGatingClientException) {
            AxleLog.error ("PlaybackCloudLogs",
                "$SUBTAG FeatureGatingClient threw exception: ", e
            )
        }

        // Reached only after one of the two caught exceptions. The empty map makes every lookup in
        // getFeatureTreatment fall back to C.
        return emptyMap()
    }
}
