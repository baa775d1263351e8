package com.amazon.wellness.platform.auth

import android.content.Context
import android.os.Bundle
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.TokenKeys
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.CompletableDeferred

// Fetches the account access token and the LWA ATZ access token, recording timing and success
// counters for each call.
class Authentication(private val context: Context) : DsnProvider {

    private val mapAccountManager = MAPAccountManager(context)
    private val tokenManager = TokenManagement(context)

    private val metrics = ServiceMetrics()

    @Throws(AccessTokenException::class)
    suspend fun getAccountAccessToken(options: AccessTokenOptions?): String =
        metrics.tryCounter("getAccountAccessToken") {
            val key = TokenKeys.getAccessTokenKeyForPackage(context.packageName)
            // getToken reports its result through a callback, so the deferred lets this coroutine
            // suspend until the token arrives rather than blocking.
            val deferred = CompletableDeferred<Bundle>()
            // The missing-account check runs before the request and outside the try, so it is
            // never wrapped in AccessTokenException.
            val account = mapAccountManager.account
                ?: throw AccountNotLoggedInException("No account available when getting account access token")
            tokenManager.getToken(
                account,
                key,
                options?.toBundle(),
                deferredCallback(deferred)
            )

            // Only failures while waiting for or reading the token are wrapped.
            try {
                val bundle = deferred.await()
                return@tryCounter bundle.getString("value_key")
                    ?: throw AccountNotLoggedInException("Access token is null.")
            } catch (e: RuntimeException) {
                AxleLog.error("Authentication", "Error getting account access token", e)
                throw AccessTokenException("Error getting account access token.", e)
            }
        }

    suspend fun getLwaAtzAccessToken(options: LwaAccessTokenOptions): String =
        metrics.tryCounter("getLwaAtzAccessToken") {
            val key = TokenKeys.getAtzTokenKeyForPackage(context.packageName)
            val deferred = CompletableDeferred<Bundle>()
            // Unlike the account token path, the account is passed without a null check, so a
            // missing account is left to getToken to handle.
            tokenManager.getToken(
                mapAccountManager.account,
                key,
                options.toBundle(),
                deferredCallback(deferred),
            )

            return@tryCounter try {
                val bundle = deferred.await()
                return@tryCounter bundle.getString("value_key")
                    ?: throw AccountNotLoggedInException("Token is null.")
            } catch (e: RuntimeException) {
                AxleLog.error("Authentication", "Error getting LWA ATZ Access token", e)
                throw LwaTokenGenerationException("Error getting LWA ATZ Access token.", e)
            }
        }

}
