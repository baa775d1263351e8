/*
 * Serves access tokens to both the OAuthHelper and OAuthProvider interfaces through one lookup;
 * the account manager and token management default to instances built from the context, so other
 * instances can be passed in.
 */
package com.amazon.wellness.platform.metrics

import android.content.Context
import com.amazon.client.metrics.thirdparty.transport.OAuthHelper
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPCallbackErrorException
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.minerva.client.thirdparty.transport.OAuthProvider
import java.util.concurrent.ExecutionException

/**
 * Helper class used to fetch an access token to be used
 * by the OAuthHelper and OAuthProvider interfaces
 */
@SuppressWarnings("MissingPermission")
internal class MetricsOAuthHelper(
    val context: Context,
    val mapAccountManager: MAPAccountManager = MAPAccountManager(context),
    val tokenManagement: TokenManagement = TokenManagement(context),
) : OAuthHelper, OAuthProvider {

    /**
     * Errors from the blocking token lookup reach the caller unchanged rather than being caught
     * here.
     */
    @Throws(MAPCallbackErrorException::class, InterruptedException::class, ExecutionException::class)
    override fun getAccessToken(): String? {
        // Blocks until the token future completes, so call this off the main thread; returns null
        // when no account is signed in.
        return getAccessTokenSynchrononus(mapAccountManager, tokenManagement, context)
    }
}
