package com.amazon.wellness.platform.auth

import android.os.Bundle

/**
 * The options to use when retrieving an access token
 */
data class AccessTokenOptions(
    /**
     * Flag to force a refresh when retrieving an access token
     */
    private val forceRefresh: Boolean,

    /**
     * The challenge URL assoc handle to send when retrieving an access token
     */
    private val assocHandle: String = "amzn_axle_us",

    /**
     * The challenge URL page id to send when retrieving an access token
     */
    private val pageId: String = "amzn_axle_mobile_us_android"
) {
    /**
     * Builds the option bundle passed with the token request. Key strings must match the MAP token
     * option keys exactly, or the option is not applied.
     */
    fun toBundle() = Bundle().apply {
        // When true, a new OAuth token is requested rather than a cached one being returned.
        putBoolean("com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefreshOAuthToken", forceRefresh);
        putString("com.amazon.identity.auth.device.api.TokenKeys.Options.ChallengeURLAssocHandle", assocHandle);
        putString("com.amazon.identity.auth.device.api.TokenKeys.Options.ChallengeURLPageId", pageId);
    }
}
