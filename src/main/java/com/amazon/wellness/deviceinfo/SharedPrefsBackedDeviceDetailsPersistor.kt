/*
 * Stores a device type and firmware version in a SharedPreferences file and reads them back as a
 * DeviceDetails, with each call switched to the IO dispatcher. The Context constructor opens the
 * "device-details" file in private mode, and the other constructor takes any instance. Reads
 * return a value only when both keys are present. clear empties the whole instance, including keys
 * that other code wrote to it.
 */
package com.amazon.wellness.deviceinfo

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A [DeviceDetailsPersistor] which persists device details using a [SharedPreferences].
 */
class SharedPrefsBackedDeviceDetailsPersistor : DeviceDetailsPersistor {
    private val sharedPreferences: SharedPreferences

    /**
     * @param sharedPreferences SharedPrefs to use for persistence
     */
    constructor(sharedPreferences: SharedPreferences) {
        this.sharedPreferences = sharedPreferences
    }

    /**
     * @param context Context to get the shared prefs instance from
     */
    constructor(context: Context) : this(
        context.getSharedPreferences(
            SHARED_PREFERENCES_NAME,
            Context.MODE_PRIVATE,
        ),
    )

    /**
     * Both keys are written in one editor. apply updates memory at once and writes to disk in the
     * background, so a later read sees the values right away. Per the Android API, a null value
     * removes its key.
     */
    override suspend fun storeDeviceDetails(info: DeviceDetails) {
        withContext(Dispatchers.IO) {
            sharedPreferences
                .edit()
                .putString(KEY_DEVICE_TYPE, info.deviceType)
                .putString(KEY_FIRMWARE_VERSION, info.firmwareVersion)
                .apply()
        }
    }

    override suspend fun getLastKnownDeviceDetails(): DeviceDetails? {
        return withContext(Dispatchers.IO) {
            val deviceType = sharedPreferences.getString(KEY_DEVICE_TYPE, null)
            // The firmware version is only looked up once a device type is known
            val firmwareVersion = deviceType?.let { sharedPreferences.getString(KEY_FIRMWARE_VERSION, null) }
            // If only device-type is stored, firmwareVersion stays null and the result is null.
            if (deviceType != null && firmwareVersion != null) {
                DeviceDetails(
                    deviceType,
                    firmwareVersion,
                    "DeviceDetailsStore",
                )
            } else {
                null
            }
        }
    }

    override suspend fun clear() {
        withContext(Dispatchers.IO) {
            sharedPreferences.edit().clear().apply()
        }
    }

    /**
     * Changing these names leaves data stored under the old names unreadable.
     */
    private companion object {
        private const val KEY_DEVICE_TYPE = "device-type"
        private const val KEY_FIRMWARE_VERSION = "firmware-version"

        private const val SHARED_PREFERENCES_NAME = "device-details"
    }
}
