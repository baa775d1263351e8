/*
 * Keeps the last device type as a single string in a private shared preferences file, with every
 * read, write and clear run on the IO dispatcher.
 */
package com.amazon.wellness.deviceinfo

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceTypePersistorBySharedPrefs(
    private val sharedPreferences: SharedPreferences
) : DeviceTypePersistor {

    constructor(context: Context) : this(
        context.getSharedPreferences("device-type-pivot-provider", Context.MODE_PRIVATE)
    )

    /**
     * apply updates memory at once and writes to disk in the background; storing a null deviceType
     * removes the key, so the next read returns null.
     */
    override suspend fun storeDeviceType(info: DeviceType) {
        withContext(Dispatchers.IO) {
            sharedPreferences.edit()
                .putString("device-type-pivot", info.deviceType)
                .apply()
        }
    }

    override suspend fun getLastKnownDeviceType(): DeviceType? = withContext(Dispatchers.IO) {
        sharedPreferences.getString("device-type-pivot", null)?.let {
            DeviceType(it)
        }
    }


    /**
     * clear empties the whole preferences file, which here holds only the device type key.
     */
    override suspend fun clear() {
        return withContext(Dispatchers.IO) {
            sharedPreferences.edit().clear().apply()
        }
    }

}
