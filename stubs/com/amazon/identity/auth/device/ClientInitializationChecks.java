// Stand-in for the sign-in library's check that a metrics client is used only after MAPInit started it.
package com.amazon.identity.auth.device;

import android.util.Log;

public final class ClientInitializationChecks {
    private static final String TAG = "ClientInitializationChecks";

    private ClientInitializationChecks() {
    }

    public static void onClientNotInitialized() {
        Log.w(TAG, "Metrics client used before MAPInit initialized it; the event is not recorded",
                new IllegalStateException("Client not initialized"));
    }
}
