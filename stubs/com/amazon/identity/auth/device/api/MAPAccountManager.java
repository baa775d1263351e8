// Stand-in for the sign-in library's account manager: plain, with no sign-in service or UI. No account is
// signed in until a test or the start example supplies one with supplyAccount.
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class MAPAccountManager {
    public static final String KEY_ALWAYS_REQUEST_EXISTING_ACCOUNT =
            "com.amazon.identity.auth.device.api.alwaysrequestexistingaccount";

    private static volatile String signedInAccount;

    public MAPAccountManager(Context context) {
    }

    /** Signs the given account in (null signs out), in place of the sign-in UI. */
    public static void supplyAccount(String directedId) {
        signedInAccount = directedId;
    }

    /** The signed-in account's directed id, or null. */
    public String getAccount() {
        return signedInAccount;
    }

    static boolean isSignedIn(String directedId) {
        return directedId != null && directedId.equals(signedInAccount);
    }

    public void registerAccountWithUI(Activity activity, SigninOption signinOption, Bundle options, Callback callback) {
        if (signedInAccount != null) {
            callback.onError(MAPError.AccountError.ACCOUNT_ALREADY_REGISTERED.toErrorBundle(
                    "An account is already registered"));
        } else {
            callback.onError(MAPError.CommonError.UI_NOT_FOUND.toErrorBundle(
                    "No sign-in UI: the sign-in service is a stand-in"));
        }
    }

    public void deregisterAccount(String directedId, Callback callback) {
        if (isSignedIn(directedId)) {
            signedInAccount = null;
            callback.onSuccess(new Bundle());
        } else {
            callback.onError(MAPError.AccountError.CUSTOMER_NOT_FOUND.toErrorBundle(
                    "Account " + directedId + " is not registered"));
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
