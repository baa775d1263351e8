@file:JvmName("MetricsOAuthHelperKt")

package com.amazon.wellness.platform.metrics

import android.content.Context
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.MAPCallbackErrorException
import com.amazon.identity.auth.device.api.TokenKeys
import com.amazon.identity.auth.device.api.TokenManagement
import java.util.concurrent.ExecutionException

/**
 * Retrieve the access token. This method retrieves the
 * access token synchronously. Make sure that you call the method
 * in a thread / asynchronous
 *
 * @param context The context
 * @return accessToken
 */
@Throws(MAPCallbackErrorException::class, InterruptedException::class, ExecutionException::class)
internal fun getAccessTokenSynchrononus(mapAccountManager: MAPAccountManager, tokenManagement: TokenManagement, context: Context): String? {
    val account = mapAccountManager.account
    // With no registered account, return null without requesting a token, so callers get null
    // instead of an exception.
    if (account.isNullOrEmpty()) { return null }

    val key = TokenKeys.getAccessTokenKeyForPackage(context.packageName)
    // get() blocks until the token future resolves, and a failed request surfaces as
    // ExecutionException. The token is read from the result bundle under "value_key".
    val bundle = tokenManagement.getToken(mapAccountManager.account, key, null, null).get()
    val value = bundle.getString("value_key")
    return value
}
