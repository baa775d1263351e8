/*
 * Decides whether a named feature is enabled for the user by fetching the feature's treatment from
 * a feature gating client and matching it against a list of enabled treatment names, all within a
 * time limit. isFeatureEnabled runs getFeatureTreatment inside withTimeout, records a metric and a
 * log line, then returns true or false when a treatment came back and null otherwise.
 * getFeatureTreatment awaits the deferred client, sends a one-feature batch request and maps the
 * result type to an FGSTreatment or null.
 */
package com.amazon.sentiment.accessory

import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.withTimeout
import com.amazon.wellness.platform.auth.AccountNotLoggedInException
import com.amazon.wellness.platform.featuregating.FeatureGatingClient
import com.amazon.wellness.platform.featuregating.FeatureGatingClientException
import com.amazon.wellness.platform.featuregating.FeatureGatingShared
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchRequest
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchResult
import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException

/**
 * This class using Axle Client to control feature gating
 *
 * @param context Context
 * @param axleFeatureGatingClient client object for feature gating
 */
class VbmFeatureGatingService(
    context: Context,
    private val axleFeatureGatingClient: Deferred<FeatureGatingClient> = FeatureGatingShared.featureGatingClient
) {

    /**
     * Tag shared by every log line written by this class.
     */
    companion object {
        private const val LOG_TAG = "VbmFeatureGatingService"
    }

    /**
     * Check feature status with feature gate service
     * @param featureName feature name
     * @param enabledTreatmentList treatment name list
     * @param timeoutMillis timeout of the check in milliseconds
     * @return true if the feature's treatment is in enabledTreatmentList, null on timeout or when no treatment was found.
     */
    suspend fun isFeatureEnabled(
        featureName: String,
        enabledTreatmentList: List<String> = listOf("T1"),
        timeoutMillis: Int = VbmFGSConstants.FEATURE_GATE_SERVICE_TIMEOUT_MILLIS
    ): Boolean? {
        // Stays null unless a treatment is returned, so the caller gets null both when no
        // treatment exists and on timeout.
        var result: Boolean? = null
        try {
            // Example with the default list ["T1"]: treatment "T1" sets result to true, any other
            // treatment sets it to false, and a null from getFeatureTreatment leaves result null.
            withTimeout(timeoutMillis) {
                getFeatureTreatment(featureName = featureName)?.let { fgsTreatment: FGSTreatment ->
                    result = enabledTreatmentList.any { it == fgsTreatment.featureTreatment }
                }
            }
            // The success metric is recorded whenever the lookup finishes in time, including when
            // result is still null.
            Metrics.recordSuccessWithPostfix(
                MetricMethod.FEATURE_GATING,
                MetricFailureName.TREAMTENT_CHECK_TIMEOUT,
                postfix = featureName
            )
            Logger.d(
                LOG_TAG,
                "isFeatureEnabled for $featureName and enabledTreatmentList - $enabledTreatmentList: $result"
            )
        } catch (exception: TimeoutCancellationException) {
            // Reached only when the time limit expires; other exceptions from the lookup are not
            // caught here and propagate to the caller.
            Metrics.recordFailureWithPostfix(
                MetricMethod.FEATURE_GATING,
                MetricFailureName.TREAMTENT_CHECK_TIMEOUT,
                postfix = featureName
            )
            Logger.e(LOG_TAG, "FGS invoking time out error")
            return null
        }
        return result
    }

    /**
     * Fetch user treatments of feature.
     *
     * This is a suspend method.
     * @param featureName String
     * @return [FGSTreatment]
     */
    private suspend fun getFeatureTreatment(featureName: String): FGSTreatment? {
        // The batch holds a single request, so the response's treatment map is read with
        // featureName as its key.
        val request = FeatureTreatmentBatchRequest(
            arrayListOf(FeatureTreatmentRequest(featureName))
        )
        return try {
            Logger.d(LOG_TAG, "Fetching feature($featureName) treatment retriever.")
            // Awaiting the deferred client suspends until it is ready, and that wait counts
            // against the caller's timeout.
            val response = axleFeatureGatingClient.await().retrieveFeatureTreatments(request)

            // The three result types are handled: Failure yields null, and both success variants
            // build an FGSTreatment from the map entry for featureName.
            when (response) {
                is FeatureTreatmentBatchResult.Failure -> {
                    Logger.d(LOG_TAG, "Failed to get feature($featureName) batch result ${response.error}")
                    null
                }
                is FeatureTreatmentBatchResult.Success -> {
                    Logger.d(
                        LOG_TAG,
                        "Succeeded to get feature batch result. Feature($featureName) treatment: " +
                            "${response.response.treatments[featureName]}, " +
                            "Source: ${response.response.treatmentSource}"
                    )
                    FGSTreatment.from(response.response.treatments[featureName])
                }
                is FeatureTreatmentBatchResult.SuccessWithProblems -> {
                    Logger.d(
                        LOG_TAG,
                        "Succeeded to get feature batch result with expired treatments, " +
                            "not past the max expiration date. Feature($featureName) treatment: " +
                            "${response.response.treatments[featureName]}, " +
                            "Source: ${response.response.treatmentSource}"
                    )
                    FGSTreatment.from(response.response.treatments[featureName])
                }
            }
        } catch (exception: AccountNotLoggedInException) {
            Logger.d(LOG_TAG, "Account was not logged in while checking features")
            null
        } catch (exception: FeatureGatingClientException) {
            Logger.e(LOG_TAG, "Ran into a FeatureGatingClientException exception", exception)
            null
        }
    }
}
