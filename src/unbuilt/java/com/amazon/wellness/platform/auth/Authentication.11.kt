package com.amazon.wellness.platform.auth

import android.os.Bundle
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.CompletableDeferred

/**
 * Supplies the DSN by delegating to dsnProvider, and wraps cookie and person calls in named
 * metrics.
 */
class Authentication(
    private val mapAccountManager: MAPAccountManager,
    private val personCentricRepository: PersonCentricRepository,
    private val tokenManager: TokenManagement,
    private val metrics: ServiceMetrics,
    private val dsnProvider: DeviceDataStoreBasedAppDsnProvider
) : DsnProvider {
    companion object {
        private const val TAG = "Authentication"
        /**
         * Used both as the cookie domain and as the sign-in endpoint in the option bundles.
         */
        private const val SIGN_IN_ENDPOINT = "www.amazon.com"

        private const val COOKIE_KEY_ALL = "com.amazon.identity.auth.device.api.cookiekeys.all"
        private const val KEY_OPTION_AP_REQUEST_PARAMETERS =
            "com.amazon.identity.ap.request.parameters"
        private const val KEY_OPTION_AP_DOMAIN = "com.amazon.identity.ap.domain"
        private const val KEY_OPTION_ASSOC_HANDLE = "openid.assoc_handle"
        private const val VALUE_OPTION_ASSOC_HANDLE = "amzn_axle_us"
        private const val KEY_PAGE_ID = "pageId"
        private const val VALUE_PAGE_ID = "amzn_axle_mobile_us_android"

        private const val KEY_SIGN_IN_FULL_ENDPOINT = "key_sign_in_full_endpoint"
        private const val KEY_PROGRESSBAR_STATE = "progressbar_state"
    }

    suspend fun clearCurrentPersonId() = metrics.decorate("clearCurrentPersonId") {
        personCentricRepository.clearCurrentPersonId()
    }

    suspend fun getMAPCookies(): Array<String> =
        metrics.decorate("getMapCookies") {
            val account =
                mapAccountManager.account ?: throw AccountNotLoggedInException("No account available when getting MAP cookies")
            val options = Bundle()
            val futureResult = CompletableDeferred<Bundle>()
            tokenManager.getCookies(account, SIGN_IN_ENDPOINT, options, futureResult.deferredCallback())
            // await is inside the try so that callback errors surface through the deferred are
            // logged before being rethrown to the caller.
            try {
                val result: Bundle = futureResult.await()
                // A missing cookie array raises NullPointerException here, which the catch logs
                // and rethrows like any failure from await.
                result.getStringArray(COOKIE_KEY_ALL)!!
            } catch (exception: Exception) {
                AxleLog.error(TAG, "Error fetching MAP cookies", exception)
                throw exception
            }
        }

    /**
     * The assoc handle and page id are nested under the AP request parameters key, while the full
     * endpoint sits at the top level.
     */
    private fun getOptionsBundle() = Bundle().apply {
        val mapOptionsBundle = Bundle().apply {
            putString(KEY_OPTION_ASSOC_HANDLE, VALUE_OPTION_ASSOC_HANDLE)
            putString(KEY_PAGE_ID, VALUE_PAGE_ID)
        }
        putBundle(KEY_OPTION_AP_REQUEST_PARAMETERS, mapOptionsBundle)
        putString(KEY_SIGN_IN_FULL_ENDPOINT, SIGN_IN_ENDPOINT)
    }

    /**
     * Unlike getOptionsBundle, this also sets the AP domain inside the request parameters and asks
     * for a medium spinner while the auth portal loads.
     */
    private fun getAuthBundle() = Bundle().apply {
        val authBundle = Bundle().apply {
            putString(KEY_OPTION_AP_DOMAIN, SIGN_IN_ENDPOINT)
            putString(KEY_OPTION_ASSOC_HANDLE, VALUE_OPTION_ASSOC_HANDLE)
            putString(KEY_PAGE_ID, VALUE_PAGE_ID)
        }
        putBundle(KEY_OPTION_AP_REQUEST_PARAMETERS, authBundle)
        putSerializable(
            KEY_PROGRESSBAR_STATE,
            MAPAccountManager.AuthPortalActivityUIOptions.ProgressBarState.SPINNER_MEDIUM,
        )
    }

    override val dsn
        get() = dsnProvider.dsn
}
