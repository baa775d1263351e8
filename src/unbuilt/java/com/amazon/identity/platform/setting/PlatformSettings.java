/*
 * Reads string and boolean settings from system properties through a SystemPropertiesWrapper,
 * turns empty values into null or into a caller-supplied default, and passes change listeners on
 * to that wrapper. getInstance hands out one shared instance, and the constructor is public too.
 */
package com.amazon.identity.platform.setting;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.identity.auth.device.PlatformEnvironment;
import com.amazon.identity.auth.device.framework.SystemPropertiesWrapper;

public class PlatformSettings {
    private static PlatformSettings instance;
    private Context mContext;

    private SystemPropertiesWrapper mSystemPropertiesWrapper;

    public PlatformSettings(Context applicationContext) {
        mSystemPropertiesWrapper = new SystemPropertiesWrapper();
        mContext = applicationContext;
    }

    public static synchronized PlatformSettings getInstance(Context applicationContext) {
        // The context from the first call is kept, and contexts from later calls are ignored.
        if (instance != null) {
            return instance;
        }

        instance = new PlatformSettings(applicationContext);
        return instance;
    }

    public String getProperty(String key) {
        String data;
        // The platform environment decides whether the key is read with the application context or
        // with a plain read.
        if (PlatformEnvironment.shouldReadPropertiesWithContext()) {
            data = mSystemPropertiesWrapper.getWithContext(key, mContext.getApplicationContext());
        } else {
            data = mSystemPropertiesWrapper.get(key);
        }

        return TextUtils.isEmpty(data) ? null : data;
    }

    public Boolean getBooleanProperty(String property, boolean defaultValue) {
        // Unlike getProperty, this never passes the context. An empty or null value gives
        // defaultValue, and any text other than "true" in any case parses to false.
        String data = mSystemPropertiesWrapper.get(property);
        if (TextUtils.isEmpty(data)) {
            return defaultValue;
        } else {
            return Boolean.parseBoolean(data);
        }
    }

    public void addListener(Runnable listener) {
        mSystemPropertiesWrapper.addListener(listener);
    }
}
