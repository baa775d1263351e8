/*
 * Holds one AmazonMinerva client for the process, built by the first initialize call with the
 * us-east-1 region. getClient returns it and notifies the initialization checks when initialize
 * has not run yet.
 */
package com.amazon.identity.platform.metric.minerva.client;

import android.content.Context;

import com.amazon.identity.auth.device.ClientInitializationChecks;
import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;

public final class MinervaClientHolder {
    private static AmazonMinerva client;

    public static synchronized void initialize(Context context) {
        // Later calls keep the first client and ignore their context.
        if (client != null) {
            return;
        }

        client = AmazonMinervaClientBuilder.standard(
                context).withRegion("us-east-1").build();
    }

    public static synchronized AmazonMinerva getClient() {
        if (client == null) {
            // Reports use of the client before initialize() was called
            ClientInitializationChecks.onClientNotInitialized();
        }

        return client;
    }
}
