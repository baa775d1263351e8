package com.amazon.wellness.platform.auth

import android.content.Context
import android.os.Bundle
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPActorManager
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.CompletableDeferred

class Authentication(
    private val applicationContext: Context,
    private val mapAccountManager: MAPAccountManager,
    private val metrics: ServiceMetrics,
    private val maxRetryCount: Int = 5,
    private val appVersion: String,
    private val clientId: String,
    private val csrfMdbDomain: String,
) : DsnProvider {

    /**
     * Updates the person's PIN preference through MAP and returns the actor access token.
     */
    suspend fun updatePinPreference(
        personId: String,
        pinPreference: String,
        applicationContext: Context,
    ): String {
        return metrics.withMetricEvent("updatePinPreference") {
            val deferred = CompletableDeferred<Bundle>()
            val mapActorManager = MAPActorManager(applicationContext)
            // Fails before the UI flow starts when no account is signed in. This check is outside
            // the try block, so the exception is not rewrapped.
            val account = mapAccountManager.account
                ?: throw AccountNotLoggedInException("No account available when getting person access token")
            mapActorManager.updatePinPreferenceWithUI(
                applicationContext,
                pinPreference.resolvePinpreference(),
                account,
                personId,
                "HEALTHTECH_AUTH_SERVICE_PCA_PIN_POLICY",
                getOptionsBundle(),
                deferredCallback(deferred)
            )
            // Only failures reported while waiting for the MAP result are wrapped
            try {
                // Suspends until deferredCallback completes the deferred, with either a result
                // bundle or an error.
                val result = deferred.await()
                result.getString("actor_access_token")
                    ?: throw InvalidActorAccessTokenException("Error Returned from MAP, null KEY_ACTOR_ACCESS_TOKEN")
            } catch (exception: MAPExceptionWithCode) {
                // A MAP failure keeps its numeric code on the new exception so callers can branch
                // on it. This clause must stay ahead of the generic catch, which would otherwise
                // take it.
                throw UpdatePinPreferenceException(
                    "error updating Pin preference for person using MAP with ${exception.code}",
                    exception,
                    exception.code
                )
            } catch (exception: Exception) {
                // Anything else, including a missing token, is logged and rewrapped without a
                // code.
                AxleLog.error(TAG, "Error updating Pin preference", exception)
                throw UpdatePinPreferenceException(
                    "error updating Pin preference MAP with unknown error",
                    exception
                )
            }
        }
    }

    private fun getOptionsBundle() =
        Bundle().apply {
            // Asks MAP to reuse the existing account rather than prompting for a new one.
            putBoolean(MAPAccountManager.KEY_ALWAYS_REQUEST_EXISTING_ACCOUNT, true)
        }

    companion object {
        private const val TAG = "Authentication"
    }

    private fun String.resolvePinpreference() =
        when (this) {
            "PCA_PIN_OPT_OUT" -> {
                MAPActorManager.PinChoice.Skip
            }

            "PCA_PIN_VERIFIED" -> {
                MAPActorManager.PinChoice.Set
            }

            else -> {
                // Any string other than the two recognised values fails here, before MAP is
                // called. Because this throws outside the try block, it surfaces as given rather
                // than being rewrapped.
                throw UpdatePinPreferenceException("Invalid Pin Preference")
            }
        }
}
