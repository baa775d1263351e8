// Stand-in for the sign-in library's start-up: gives the library the application context and starts the
// metrics clients of its own classes.
package com.amazon.identity.auth.device.api;

import android.content.Context;

import com.amazon.identity.auth.device.utils.AppUtils;
import com.amazon.identity.platform.metric.minerva.client.MinervaAndroidClientHolder;
import com.amazon.identity.platform.metric.minerva.client.MinervaClientHolder;

public class MAPInit {
    private static MAPInit instance;

    private final Context context;

    private MAPInit(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MAPInit getInstance(Context context) {
        if (instance == null) {
            instance = new MAPInit(context);
        }
        return instance;
    }

    public void initialize() {
        AppUtils.setApplicationContext(context);
        MinervaClientHolder.initialize(context);
        MinervaAndroidClientHolder.initialize(context);
    }
}
