/*
 * Runs an actor's update-PIN-preference flow from a service response. startUpdatePinFlow reads
 * redirect_url from the JSON. When that URL is the maplanding path on the sign-in host, it only
 * fetches an actor access token through the shared TokenStore and returns it. Otherwise it adds
 * URL and ID extras to the sign-in arguments, fetches cookies through the inherited token manager,
 * and launches ActorUpdatePinPreferenceActivity with a remote wrapper of the callback.
 */
package com.amazon.identity.auth.device.actor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.ServiceResponseParser;
import com.amazon.identity.auth.device.activity.ActorUpdatePinPreferenceActivity;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError.ActorError;
import com.amazon.identity.auth.device.api.MAPError.CommonError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.callback.ResultCallback;
import com.amazon.identity.auth.device.framework.AuthEndpointErrorParser.AuthErrorType;
import com.amazon.identity.auth.device.framework.ConnectionConfig;
import com.amazon.identity.auth.device.framework.UrlUtils;
import com.amazon.identity.auth.device.token.OAuthTokenManager;
import com.amazon.identity.auth.device.token.TokenStore;
import com.amazon.identity.auth.device.utils.AppUtils;
import com.amazon.identity.auth.device.utils.IntentUtils;
import com.amazon.identity.auth.device.utils.JsonUtils;
import com.amazon.identity.auth.device.utils.ThreadUtils;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePinPreferenceHelper extends BaseActorHelper {
	/**
	 * Only the maplanding token shortcut uses it.
	 */
	private TokenStore tokenStore;
	
	public UpdatePinPreferenceHelper(final OAuthTokenManager oauthTokenManager, final Context context) {
		super(oauthTokenManager);
		this.tokenStore = TokenStore.getInstance(context);
	}

	/**
	 * Every path reports through callback.onError and nothing is thrown; a response without JSON
	 * becomes a parse error.
	 */
	public void handleErrorResponse(final ResultCallback callback, final ServiceResponseParser.Result response) {
		final JSONObject responseJson = response.json;
		if (responseJson == null) {
			AppUtils.e("ActorUpdatePinPreferenceHelper", "No json in the response!");
			callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(CommonError.PARSE_ERROR, "No json in the response!", true));

			return;
		}

		// A JSON body without an error key is treated as the code ParseError.
		final String errorCode = JsonUtils.getStringOrDefault(responseJson, "error", "ParseError");
		final String errorDescription = JsonUtils.getStringOrDefault(response.json, "error_description", "Service returned unknown error.");

		final AuthErrorType authErrorType = AuthErrorType.getAuthErrorTypeFromCode(errorCode);

		// Missing-value, invalid-token and invalid-request codes become a bad request with the
		// last flag false; every other type becomes a parse error with the flag true.
		switch (authErrorType) {
		case MissingValue:
		case InvalidToken:
		case InvalidRequest:
			callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(CommonError.BAD_REQUEST, errorDescription, false));
			break;
		default:
			callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(CommonError.PARSE_ERROR, errorDescription, true));
		}
	}

	/**
	 * Ends either through the token callback or by launching the activity, which then holds the
	 * wrapped callback; signinArgs is modified in place.
	 */
	public void startUpdatePinFlow(final Context context, final String directedId, final String actorId, final ResultCallback callback,
			final Bundle signinArgs, final JSONObject jsonObject, final ConnectionConfig connectionConfig) {
		final Intent activityIntent = IntentUtils.getActivityIntent(context,
				ActorUpdatePinPreferenceActivity.class.getName());

		if (connectionConfig != null) {
			connectionConfig.applyTo(activityIntent);
		}

		if (activityIntent != null) {

			try {
				// Read first so a missing redirect_url is caught below as a parse error before any
				// token or cookie work starts.
				final String loadUrl = getRedirectUrl(jsonObject);

				final String returnToUrl = getSignInUrl(signinArgs);

				// If either conversion yields null, the token shortcut is skipped and the code
				// falls through to the cookie-and-activity path.
				final URI loadUri = UrlUtils.toUri(loadUrl);
				final URI returnToUri = UrlUtils.toUri(getSignInUrl(signinArgs));

				// A redirect to the landing page on the sign-in host only needs the actor access token
				if (loadUri != null
						&& returnToUri != null
						&& loadUri.getHost().equals(
								returnToUri.getHost())
						&& "/ap/maplanding".equals(loadUri.getPath())) {
					final Callback tokenCallback = new Callback() {

						@Override
						public void onSuccess(final Bundle responseBundle) {
							// The caller's success callback runs off the main thread rather than
							// on whatever thread delivered the token.
							ThreadUtils.runOffMainThread(new Runnable() {
								
								@Override
								public void run() {
									final Bundle resultBundle = new Bundle();
									
									// Result code 1 plus the token read from value_key form the
									// whole success bundle; no activity is started on this path.
									resultBundle.putInt("result_code", 1);
									resultBundle.putString("actor_access_token", responseBundle.getString("value_key"));	
									callback.onSuccess(resultBundle);
								}
							});							
						}

						@Override
						public void onError(final Bundle errorBundle) {
							AppUtils.e("ActorUpdatePinPreferenceHelper", "Cannot get actor access token before completing update pin preference flow");
							callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED, "Cannot get actor access token before completing update pin preference flow", true));
						}
						
					};

					tokenStore.getToken(null, directedId, actorId, "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", null, null,
							tokenCallback, connectionConfig);

					return;
				}

				signinArgs.putString("account_id",
						directedId);
				signinArgs.putString("load_url", loadUrl);
				signinArgs.putString("return_to_url", returnToUrl);

				signinArgs.putString("actor_id", actorId);

				// Cookies for the account and actor are fetched against the full sign-in endpoint
				// before launch; if this fails, the launch is skipped.
				tokenManager
						.fetchCookies(directedId,
								actorId, signinArgs.getString("key_sign_in_full_endpoint"),
								signinArgs, connectionConfig);
			} catch (final OAuthTokenManager.OAuthTokenManagerException e) {
				// The token manager's own error is passed through to the caller rather than mapped
				// to a common error.
				AppUtils.e("ActorUpdatePinPreferenceHelper", "Cannot get cookies before launching the update pin preference UI");
				callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(e.getError(), "Cannot get cookies before launching the update pin preference UI", true));

				return;
			} catch (final JSONException e) {
				AppUtils.e("ActorUpdatePinPreferenceHelper", "Cannot parse JSON response for update pin preference request");
				callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(CommonError.PARSE_ERROR, "Cannot parse JSON response for update pin preference request", true));

				return;
			}

			activityIntent.putExtras(signinArgs);
			// Attach callback to the event caller.
			activityIntent.putExtra("callback",
					new RemoteCallbackWrapper(callback));

			// Starting an activity from a non-Activity context requires the new-task flag.
			if (!(context instanceof Activity)) {
				activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			context.startActivity(activityIntent);
		} else {
			// Reached only when IntentUtils returns no intent; this is thrown to the caller
			// instead of being sent to the callback.
			throw new RuntimeException(
					"No activity can handle the intent. Probably because you do not declare ActorUpdatePinPreferenceActivity in Android manifest");
		}
	}

	/**
	 * Any failure, including a missing key or a null object, is logged with the JSON text and
	 * rethrown as one JSONException.
	 */
	protected String getRedirectUrl(final JSONObject jsonObject) throws JSONException {
		try {
			return jsonObject.getString("redirect_url");
		} catch (final Exception e) {
			AppUtils.e("ActorUpdatePinPreferenceHelper", String.valueOf(jsonObject), e);
			throw new JSONException("Cannot get loading url from json response for update pin preference flow");
		}
	}
}
