/*
 * Holds the OAuth token manager for actor helpers and derives their sign-in return URL from
 * request bundles.
 */
package com.amazon.identity.auth.device.actor;

import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.endpoint.OpenIdRequest;
import com.amazon.identity.auth.device.token.OAuthTokenManager;

public abstract class BaseActorHelper {
	protected final OAuthTokenManager tokenManager;

	public BaseActorHelper(final OAuthTokenManager oauthTokenManager) {
		this.tokenManager = oauthTokenManager;
	}

	/**
	 * Prefers return_to_domain; if it is null or empty, the full sign-in endpoint is passed
	 * instead.
	 */
	protected String getSignInUrl(final Bundle bundle) {
		final String returnToUrl = bundle.getString("return_to_domain");

		return OpenIdRequest.getReturnToUrl(TextUtils.isEmpty(returnToUrl) ? bundle
				.getString("key_sign_in_full_endpoint") : returnToUrl);
	}

}
