/*
 * Turns the outcome of an actor access token request into the update PIN preference activity's
 * result. On success it sends result_code 1 and the token value to the remote callback off the
 * main thread, then finishes the activity. On failure it discards the incoming error bundle and
 * reports GET_ACTOR_ACCESS_TOKEN_FAILED instead.
 */
package com.amazon.identity.auth.device.activity;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.utils.AppUtils;
import com.amazon.identity.auth.device.utils.ThreadUtils;

class TokenCallback implements Callback
{
    final ActorUpdatePinPreferenceActivity activity;
    final RemoteCallbackWrapper wrapper;

    TokenCallback(final ActorUpdatePinPreferenceActivity activity, final RemoteCallbackWrapper wrapper)
    {
        this.activity = activity;
        this.wrapper = wrapper;
    }

    @Override
    public void onSuccess(final Bundle result)
    {
        // Delivery to the remote callback is moved off the main thread, matching how
        // finishWithError reports.
        ThreadUtils.runOffMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                Bundle responseBundle = new Bundle();
                responseBundle.putInt("result_code", 1);
                // The token is read from the "value_key" entry of the token store result. A
                // missing entry puts null here.
                responseBundle.putString("actor_access_token", result.getString("value_key"));
                wrapper.onSuccess(responseBundle);
                activity.finish();
            }
        });
    }

    @Override
    public void onError(final Bundle errorBundle)
    {
        AppUtils.e(activity.getLogTag(), "Cannot get actor access token before completing update pin preference flow");
        // Unlike onSuccess, this runs on whatever thread TokenStore calls back on, and the
        // original error details are not forwarded.
        wrapper.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED, "Cannot get actor access token before completing update pin preference flow", true));
        activity.finish();
    }
}
