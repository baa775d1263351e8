/*
 * Decides whether the current account has duty-cycle membership by asking a feature-gating client
 * for one feature's treatment and counting "T1" as membership. The public entry runs the internal
 * check under a timeout and records a success or failure metric. The internal check builds a
 * one-item batch request and maps each result kind to true, false or null. It also turns login and
 * client exceptions into null, so null means the answer could not be found.
 */
package com.amazon.sentiment.accessory

import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.featuregate.AxleFeatureGatingClient
import com.amazon.wellness.featuregate.FeatureTreatmentRetriever
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.withTimeout
import com.amazon.wellness.platform.auth.AccountNotLoggedInException
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.featuregating.FeatureGatingClientException
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchRequest
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchResult
import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.TimeoutCancellationException

/**
 * When no client is injected, each internal check builds a new one from the context.
 */
class AccessoryMembership(
    private val context: Context,
    private val axleFeatureGatingClient: AxleFeatureGatingClient? = null
) {
    private val TREAMENT_1 = "T1"
    private val LOG_TAG = "AcsyMembershipModule"

    /**
     * Default limit for the public check: 10 seconds, which is 10000 ms.
     */
    private val FEATURE_GATE_SERVICE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10).toInt()

    suspend fun hasMembership(timeoutMillis: Int = FEATURE_GATE_SERVICE_TIMEOUT_MILLIS): Boolean? {
        var membershipCheckResult: Boolean? = null

        try {
            withTimeout(timeoutMillis) {
                // The empty argument list picks the no-argument overload, not this function, so
                // the call does not recurse.
                membershipCheckResult = hasMembership()
            }
            // This is recorded whenever no timeout happened, even if the inner check returned
            // null.
            Metrics.recordSuccessWithPostfix(
                MetricMethod.FEATURE_GATING,
                MetricFailureName.TREAMTENT_CHECK_TIMEOUT,
                dutyCycleMembershipFeatureName
            )
            return membershipCheckResult
        } catch (timeOutException: TimeoutCancellationException) {
            Metrics.recordFailureWithPostfix(
                MetricMethod.FEATURE_GATING,
                MetricFailureName.TREAMTENT_CHECK_TIMEOUT,
                dutyCycleMembershipFeatureName
            )
            // A timeout gives the same null as a failed fetch, so callers cannot tell them apart
            // by the return value.
            return null
        }
    }

    // Returns whether the DutyCycle membership feature treatment is T1.
    // null - in case of fetching feature treatment failure.
    internal suspend fun hasMembership(): Boolean? {
        val dutyCycleFeature = FeatureTreatmentRequest(dutyCycleMembershipFeatureName)
        val request = FeatureTreatmentBatchRequest(arrayListOf(dutyCycleFeature))

        try {
            Logger.d(LOG_TAG, "Fetching feature treatment retriever.")
            // A new client is built here on every call unless one was injected.
            return when (
                val result =
                    (axleFeatureGatingClient ?: AxleFeatureGatingClient(
                        context,
                        FeatureTreatmentRetriever(context, Authentication(context))
                    )).retrieveFeatureTreatments(request)) {
                is FeatureTreatmentBatchResult.Failure -> {
                    Logger.d(LOG_TAG, "Failed to get feature batch result ${result.error}")
                    null
                }
                is FeatureTreatmentBatchResult.Success -> {
                    val treatment = result.response.treatments.get(dutyCycleMembershipFeatureName)
                    Logger.d(
                        LOG_TAG,
                        "Succeeded to get feature batch result. DutyCycle treatment: $treatment," +
                            " Source: ${result.response.treatmentSource}"
                    )
                    // A missing entry gives null from the map, which is not "T1", so the result is
                    // false rather than null.
                    treatment == TREAMENT_1
                }
                is FeatureTreatmentBatchResult.SuccessWithProblems -> {
                    val treatment =
                        result.response.treatments.get(dutyCycleMembershipFeatureName)
                    Logger.d(
                        LOG_TAG,
                        "Succeeded to get feature batch result with expired treatments," +
                            " not past the max expiration date. DutyCycle treatment: $treatment," +
                            " Source: ${result.response.treatmentSource}"
                    )
                    // Expired treatments that are still within the allowed limit are judged
                    // exactly like a normal success.
                    treatment == TREAMENT_1
                }
            }
        } catch (accountNotLogged: AccountNotLoggedInException) {
            Logger.d(LOG_TAG, "Account was not logged in while checking features")
            return null
        } catch (fce: FeatureGatingClientException) {
            Logger.e(LOG_TAG, "Ran into a FeatureGatingClientException exception", fce)
            return null
        }
    }

    companion object {
        /**
         * Used both as the request and lookup key and as the metric postfix, so all three must
         * stay the same.
         */
        val dutyCycleMembershipFeatureName: String = "VbmDutyCycle"
    }
}
