// Stand-in for the sign-in library's device data store: the device serial number, made once for this install
// and kept in the app's preferences.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

public class DeviceDataStore {
    private static final String KEY_DEVICE_SERIAL_NUMBER = "Device Serial Number";
    private static final String PREFERENCES = "device_data_store";
    private static DeviceDataStore instance;

    private final SharedPreferences preferences;

    private DeviceDataStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized DeviceDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceDataStore(context);
        }
        return instance;
    }

    public synchronized String getValue(String key) throws DeviceDataStoreException {
        if (!KEY_DEVICE_SERIAL_NUMBER.equals(key)) {
            throw new DeviceDataStoreException("No device data under " + key);
        }
        String serial = preferences.getString(key, null);
        if (serial == null) {
            serial = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            preferences.edit().putString(key, serial).apply();
        }
        return serial;
    }
}
