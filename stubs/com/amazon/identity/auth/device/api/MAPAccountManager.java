// Stand-in for the sign-in library's account manager: plain, with no sign-in service. Its sign-in UI signs in one
// local account, whose directed id is made once and kept in the app's preferences; deregistering signs it out. A
// test may sign an account in or out with supplyAccount.
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Locale;
import java.util.UUID;

public class MAPAccountManager {
    public static final String KEY_ALWAYS_REQUEST_EXISTING_ACCOUNT =
            "com.amazon.identity.auth.device.api.alwaysrequestexistingaccount";
    private static final String PREFERENCES = "map_account";
    private static final String KEY_DIRECTED_ID = "Directed Id";

    private static volatile String signedInAccount;

    private final Context context;

    public MAPAccountManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Signs the given account in (null signs out), in place of the sign-in UI. */
    public static void supplyAccount(String directedId) {
        signIn(directedId);
    }

    /** The signed-in account's directed id, or null. */
    public String getAccount() {
        return signedInAccount;
    }

    static boolean isSignedIn(String directedId) {
        return directedId != null && directedId.equals(signedInAccount);
    }

    /** Signs in the install's local account, as a user signing in through the UI. */
    public void registerAccountWithUI(Activity activity, SigninOption signinOption, Bundle options, Callback callback) {
        synchronized (MAPAccountManager.class) {
            if (signedInAccount != null) {
                callback.onError(MAPError.AccountError.ACCOUNT_ALREADY_REGISTERED.toErrorBundle(
                        "An account is already registered"));
                return;
            }
            signIn(localAccount());
        }
        callback.onSuccess(new Bundle());
    }

    public void deregisterAccount(String directedId, Callback callback) {
        synchronized (MAPAccountManager.class) {
            if (!isSignedIn(directedId)) {
                callback.onError(MAPError.AccountError.CUSTOMER_NOT_FOUND.toErrorBundle(
                        "Account " + directedId + " is not registered"));
                return;
            }
            signIn(null);
        }
        callback.onSuccess(new Bundle());
    }

    /** The local account's directed id, made on the first sign-in and kept in the app's preferences. */
    private String localAccount() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String directedId = preferences.getString(KEY_DIRECTED_ID, null);
        if (directedId == null) {
            directedId = "amzn1.account." + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            preferences.edit().putString(KEY_DIRECTED_ID, directedId).apply();
        }
        return directedId;
    }

    /** Signs the account in (null signs out); the tokens made for an account signed out are dropped. */
    private static synchronized void signIn(String directedId) {
        String before = signedInAccount;
        signedInAccount = directedId;
        if (before != null && !before.equals(directedId)) {
            TokenManagement.dropMadeTokens(before);
        }
    }

    public static final class AuthPortalActivityUIOptions {
        private AuthPortalActivityUIOptions() {
        }

        public enum ProgressBarState {
            SPINNER_MEDIUM
        }
    }
}
