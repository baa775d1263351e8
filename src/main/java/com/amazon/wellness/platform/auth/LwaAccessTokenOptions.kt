package com.amazon.wellness.platform.auth

import android.os.Bundle

/**
 * The options to use when retrieving an lwa access token
 */
data class LwaAccessTokenOptions (
    private val forceRefresh: Boolean
) {
    /**
     * Application Id of the client
     */
    private val APPLICATION_ID = "YOUR_APPLICATION_ID"

    /**
     * OAuth client id of the client
     */
    private val CLIENT_ID = "YOUR_CLIENT_ID"

    /**
     * Builds the option bundle for an LWA token request, with the force refresh flag and the
     * application and client ids.
     */
    fun toBundle() = Bundle().apply {
        putBoolean("com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefreshOAuthToken", forceRefresh);
        putString("application-id", APPLICATION_ID);
        putString("client-id", CLIENT_ID);
    }
}
