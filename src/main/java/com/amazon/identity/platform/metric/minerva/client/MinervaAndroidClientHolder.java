/*
 * Keeps one process-wide AmazonMinerva client from the third-party Minerva API. initialize builds
 * it once with a fixed us-east-1 region, the device type read from the context, and OAuth,
 * child-profile and user-control verifiers. getAndroidClient returns the stored client and
 * notifies the initialization checks first when none has been built.
 */
package com.amazon.identity.platform.metric.minerva.client;

import android.content.Context;

import com.amazon.identity.auth.device.ClientInitializationChecks;
import com.amazon.identity.auth.device.utils.DeviceInfoUtils;
import com.amazon.minerva.client.thirdparty.api.AmazonMinerva;
import com.amazon.minerva.client.thirdparty.api.AmazonMinervaAndroidClientBuilder;

public final class MinervaAndroidClientHolder {
    private static AmazonMinerva androidClient;

    private MinervaAndroidClientHolder() {}

    public static synchronized void initialize(Context context) {
        // Because of this synchronized null check, only the first call builds a client, and
        // contexts passed in later calls are ignored.
        if (androidClient != null) {
            return;
        }

        AmazonMinervaAndroidClientBuilder builder = AmazonMinervaAndroidClientBuilder.standard(context);
        builder.withRegion("us-east-1");
        builder.withDeviceType(DeviceInfoUtils.getDeviceType(context));
        builder.withOAuthProvider(new MinervaOAuthProvider());
        builder.withChildProfileVerifier(new MinervaChildProfileVerifier());
        builder.withUserControlVerifier(new MinervaUserControlVerifier());

        androidClient = builder.build();
    }

    public static AmazonMinerva getAndroidClient() {
        if (androidClient == null) {
            // Reports use of the client before initialize() was called
            ClientInitializationChecks.onClientNotInitialized();
        }

        return androidClient;
    }
}
