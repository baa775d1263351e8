// Stand-in for the sign-in library's token service: plain, with no token service. For the signed-in account and its
// actors each token key answers a token made locally once and kept until the account signs out, and cookies are
// made locally for the domain asked for; a token that a test supplied (supplyToken) wins over a made one. An account
// that is not signed in gets an error.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class TokenManagement {
    private static final String KEY_VALUE = "value_key";
    private static final String KEY_COOKIES = "com.amazon.identity.auth.device.api.cookiekeys.all";
    private static final String[] COOKIE_NAMES = {"session-id", "session-token"};
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> MADE_TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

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
        if (!MAPAccountManager.isSignedIn(account)) {
            return fail(notSignedIn(account), callback);
        }
        String[] cookies = new String[COOKIE_NAMES.length];
        for (int i = 0; i < COOKIE_NAMES.length; i++) {
            cookies[i] = COOKIE_NAMES[i] + "=" + tokenOf(account, null, "cookie " + domain + " " + COOKIE_NAMES[i])
                    + "; Domain=" + domain + "; Path=/; Secure; HttpOnly";
        }
        Bundle result = new Bundle();
        result.putStringArray(KEY_COOKIES, cookies);
        return succeed(result, callback);
    }

    /** The actor's token under the key, as getTokenForActor answers it, or null when the account is not signed in. */
    static String actorToken(String account, String actorId, String tokenKey) {
        return MAPAccountManager.isSignedIn(account) ? tokenOf(account, actorId, tokenKey) : null;
    }

    /** Drops the tokens and cookies made for the account, once it signs out. */
    static void dropMadeTokens(String account) {
        MADE_TOKENS.keySet().removeIf(id -> id.startsWith(account + "\n"));
    }

    private Future<Bundle> answer(String account, String actorId, String tokenKey, Callback callback) {
        if (!MAPAccountManager.isSignedIn(account)) {
            return fail(notSignedIn(account), callback);
        }
        Bundle result = new Bundle();
        result.putString(KEY_VALUE, tokenOf(account, actorId, tokenKey));
        return succeed(result, callback);
    }

    /** The supplied token, else the one made for the account (or actor) and key, made on first use. */
    private static String tokenOf(String account, String actorId, String tokenKey) {
        String id = tokenId(account, actorId, tokenKey);
        String supplied = TOKENS.get(id);
        return supplied != null ? supplied : MADE_TOKENS.computeIfAbsent(id, key -> {
            byte[] bytes = new byte[32];
            RANDOM.nextBytes(bytes);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        });
    }

    private static Bundle notSignedIn(String account) {
        return MAPError.AccountError.CUSTOMER_NOT_FOUND.toErrorBundle("Account " + account + " is not registered");
    }

    private static Future<Bundle> succeed(Bundle result, Callback callback) {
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
