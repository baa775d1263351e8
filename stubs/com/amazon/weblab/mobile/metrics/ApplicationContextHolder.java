// Stand-in for the weblab client's holder of the application context, set when a client is built.
package com.amazon.weblab.mobile.metrics;

import android.content.Context;

public final class ApplicationContextHolder {
    private static volatile Context applicationContext;

    private ApplicationContextHolder() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
