package com.amazon.wellness.platform.auth

import android.content.Context
import android.os.Bundle
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.CompletableDeferred
import java.util.Date

class Authentication(
    private val mapAccountManager: MAPAccountManager,
    private val tokenManager: TokenManagement,
    private val metrics: ServiceMetrics,
) : DsnProvider {

    /**
     * Asynchronously gets the access token for the provided person ID.
     *
     * @param failureContextToken A token passed along with the access token request. It's ignored if null or empty.
     * @param options [AccessTokenOptions] that allow customization of access token request data.
     */
    suspend fun getAccessTokenForPerson(
        personId: String,
        failureContextToken: String?,
        applicationContext: Context,
        options: AccessTokenOptions? = null,
    ): String {
        val serviceMetrics = metrics.metrics
        val metricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "getAccessTokenForPerson")
        return try {
            val startTime = Date().time
            // The nested try blocks fix the order of metric steps: the success or error counters
            // are added first, then the elapsed time, and the event is recorded last, whether the
            // call returns or throws.
            try {
                // Stays null on success; holds the error counter name on failure.
                var errorAttribute: String? = null
                try {
                    val deferredBundle = CompletableDeferred<Bundle>()
                    val appName = applicationContext.packageName
                    val accessTokenScopeName = "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token"
                    val requestedTokenKeys = "${appName}/$accessTokenScopeName"
                    val account = mapAccountManager.account
                        ?: throw AccountNotLoggedInException("No account available when getting person access token")
                    // An empty failure context token is passed on as null, which makes null and
                    // empty behave the same.
                    val nonNullFailureContextToken =
                        if (failureContextToken.isNullOrEmpty()) null else failureContextToken
                    val accessTokenResultBundle = options?.toBundle()
                    tokenManager.getTokenForActor(
                        applicationContext,
                        account,
                        personId,
                        requestedTokenKeys,
                        nonNullFailureContextToken,
                        accessTokenResultBundle,
                        deferredCallback(deferredBundle),
                    )
                    try {
                        // Suspends until the callback completes the deferred bundle.
                        val personAccessTokenResponseBundle = deferredBundle.await()

                        // A result bundle with no "value_key" entry is taken to mean there is no
                        // current person.
                        personAccessTokenResponseBundle.getString("value_key")
                            ?: throw NoCurrentPersonException("Current person is null.")
                    } catch (ex: MAPExceptionWithCode) {
                        // The MAP error code is kept on the thrown exception so callers can branch
                        // on it.
                        throw AccessTokenException("error getting person access token with ${ex.code}", ex, ex.code)
                    } catch (ex: Exception) {
                        AxleLog.error(TAG, "Error getting person access token", ex)
                        throw AccessTokenException("error getting person access token with unknown error", ex)
                    }
                } catch (ex: Throwable) {
                    // The counter name comes from the exception class that leaves the inner block,
                    // so a failure is usually counted under AccessTokenException rather than under
                    // its cause.
                    errorAttribute = "Error.${ex::class.java.simpleName}"
                    throw ex
                } finally {
                    if (errorAttribute == null) {
                        //Success
                        metricEvent.addCounter("SuccessRate", 1.0)
                    } else {
                        metricEvent.addCounter("SuccessRate", 0.0) /*Failure*/
                        metricEvent.addCounter(errorAttribute, 1.0)
                        // Each failure is counted three ways: as a zero success rate, under its
                        // own error name, and under the success rate combined with that error
                        // name.
                        metricEvent.addCounter("SuccessRate.$errorAttribute", 1.0/*Failure*/)
                    }
                }
            } finally {
                val elapsedTime = Date().time - startTime
                metricEvent.addTimer("Time", elapsedTime)
            }
        } finally {
            serviceMetrics.recordMetric(metricEvent, null)
        }
    }

    private companion object {
        const val TAG = "Authentication"
    }
}
