// Stand-in for the sign-in library's actor (person) manager: plain, with no actor service. It keeps each account's
// actor mappings per namespace on the device; its enrolment UI answers the given person as the enrolled actor of the
// signed-in account, and its PIN preference UI answers the actor's access token.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MAPActorManager {
    private static final String KEY_RESULT_CODE = "result_code";
    private static final String KEY_ERROR_MESSAGE = "error_message";
    private static final String KEY_ACTOR_ID = "actor_id";
    private static final String KEY_ACTOR_ACCESS_TOKEN = "actor_access_token";
    private static final String ACTOR_ACCESS_TOKEN = "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token";
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILURE = 0;
    private static final Map<String, String> MAPPINGS = new ConcurrentHashMap<>();

    public MAPActorManager(Context context) {
    }

    public Bundle getActorForMapping(String account, String namespace) {
        if (!MAPAccountManager.isSignedIn(account)) {
            return notSignedIn(account);
        }
        Bundle result = success();
        result.putString(KEY_ACTOR_ID, MAPPINGS.get(mappingId(account, namespace)));
        return result;
    }

    public Bundle setActorMapping(String account, String actorId, String namespace) {
        if (!MAPAccountManager.isSignedIn(account)) {
            return notSignedIn(account);
        }
        MAPPINGS.put(mappingId(account, namespace), actorId);
        return success();
    }

    public Bundle removeActorMapping(String account, String namespace) {
        if (!MAPAccountManager.isSignedIn(account)) {
            return notSignedIn(account);
        }
        MAPPINGS.remove(mappingId(account, namespace));
        return success();
    }

    public void enrollActorWithUI(Context context, String account, String actorId, String policyHandle,
            Bundle options, Callback callback) {
        if (!MAPAccountManager.isSignedIn(account)) {
            callback.onError(notSignedInError(account));
            return;
        }
        Bundle result = new Bundle();
        result.putString(KEY_ACTOR_ID, actorId);
        callback.onSuccess(result);
    }

    public void updatePinPreferenceWithUI(Context context, PinChoice pinChoice, String account, String actorId,
            String policyHandle, Bundle options, Callback callback) {
        String token = TokenManagement.actorToken(account, actorId, context.getPackageName() + "/" + ACTOR_ACCESS_TOKEN);
        if (token == null) {
            callback.onError(notSignedInError(account));
            return;
        }
        Bundle result = new Bundle();
        result.putString(KEY_ACTOR_ACCESS_TOKEN, token);
        callback.onSuccess(result);
    }

    private static Bundle success() {
        Bundle result = new Bundle();
        result.putInt(KEY_RESULT_CODE, RESULT_SUCCESS);
        return result;
    }

    private static Bundle notSignedIn(String account) {
        Bundle result = new Bundle();
        result.putInt(KEY_RESULT_CODE, RESULT_FAILURE);
        result.putString(KEY_ERROR_MESSAGE, "Account " + account + " is not registered");
        return result;
    }

    private static Bundle notSignedInError(String account) {
        return MAPError.AccountError.CUSTOMER_NOT_FOUND.toErrorBundle("Account " + account + " is not registered");
    }

    private static String mappingId(String account, String namespace) {
        return account + "\n" + namespace;
    }

    public enum PinChoice {
        Skip,
        Set
    }
}
