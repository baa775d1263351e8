// Stand-in for the weblab client factory: builds the client of the app's weblab library classes, which checks the
// weblab names and keeps treatments in a repository under the configured directory.
package com.amazon.weblab.mobile;

import android.content.Context;

import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

public final class MobileWeblabClientFactory {
    private MobileWeblabClientFactory() {
    }

    public static IMobileWeblabClient createMobileWeblabClient(MobileWeblabClientAttributes clientAttributes,
            MobileWeblabRuntimeConfiguration runtimeConfiguration, String sessionId, String marketplaceId,
            String directedId, Context context) {
        return new WeblabClientWithNameValidation(clientAttributes, runtimeConfiguration, sessionId, marketplaceId,
                directedId, context);
    }
}
