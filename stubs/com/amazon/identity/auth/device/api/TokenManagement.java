// Stand-in for the sign-in library's token service: plain, with no token service. It answers with the tokens
// that a test or the start example supplied for the signed-in account (supplyToken), and with an error otherwise.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class TokenManagement {
    private static final String KEY_VALUE = "value_key";
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public TokenManagement(Context context) {
    }

    /** Supplies a token of the account (of one of its actors when actorId is given) under the token key. */
    public static void supplyToken(String account, String actorId, String tokenKey, String value) {
        TOKENS.put(tokenId(account, actorId, tokenKey), value);
    }

    public Future<Bundle> getToken(String account, String tokenKey, Bundle options, Callback callback) {
        return answer(account, null, tokenKey, callback);
    }

    public Future<Bundle> getTokenForActor(Context context, String account, String actorId, String tokenKey,
            String failureContextToken, Bundle options, Callback callback) {
        return answer(account, actorId, tokenKey, callback);
    }

    public Future<Bundle> getCookies(String account, String domain, Bundle options, Callback callback) {
        Bundle error = !MAPAccountManager.isSignedIn(account)
                ? MAPError.AccountError.CUSTOMER_NOT_FOUND.toErrorBundle("Account " + account + " is not registered")
                : MAPError.CommonError.BAD_REQUEST.toErrorBundle("No cookies for " + domain + ": no token service");
        return fail(error, callback);
    }

    private Future<Bundle> answer(String account, String actorId, String tokenKey, Callback callback) {
        if (!MAPAccountManager.isSignedIn(account)) {
            return fail(MAPError.AccountError.CUSTOMER_NOT_FOUND.toErrorBundle(
                    "Account " + account + " is not registered"), callback);
        }
        String token = TOKENS.get(tokenId(account, actorId, tokenKey));
        if (token == null) {
            return fail(MAPError.CommonError.BAD_REQUEST.toErrorBundle("No token " + tokenKey), callback);
        }
        Bundle result = new Bundle();
        result.putString(KEY_VALUE, token);
        if (callback != null) {
            callback.onSuccess(result);
        }
        return CompletableFuture.completedFuture(result);
    }

    private static Future<Bundle> fail(Bundle error, Callback callback) {
        if (callback != null) {
            callback.onError(error);
        }
        CompletableFuture<Bundle> future = new CompletableFuture<>();
        future.completeExceptionally(new MAPCallbackErrorException(error));
        return future;
    }

    private static String tokenId(String account, String actorId, String tokenKey) {
        return account + "\n" + (actorId == null ? "" : actorId) + "\n" + tokenKey;
    }
}
