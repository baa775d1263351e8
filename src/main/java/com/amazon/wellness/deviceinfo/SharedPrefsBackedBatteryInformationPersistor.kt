/*
 * Stores a battery level and scale as two integers in a private shared preferences file and reads
 * them back as BatteryInfo.
 */
package com.amazon.wellness.deviceinfo

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsBackedBatteryInformationPersistor(
    private val sharedPreferences: SharedPreferences
) : BatteryInformationPersistor {

    constructor(context: Context) : this(
        context.getSharedPreferences(
            "battery-information",
            Context.MODE_PRIVATE
        )
    )

    /**
     * Both values go in one edit, so they reach memory together; apply writes them to disk in the
     * background.
     */
    override suspend fun storeBatteryInfo(info: BatteryInfo) {
        sharedPreferences.edit()
            .putInt("battery-level", info.level)
            .putInt("battery-scale", info.scale)
            .apply()
    }

    override suspend fun getBatteryInfo(): BatteryInfo? {
        // Both keys must exist, so null is returned until a first store has run; once both keys
        // are present, the -1 defaults are not used.
        if (!sharedPreferences.contains("battery-level") ||
            !sharedPreferences.contains("battery-scale")
        ) {
            return null
        }

        return BatteryInfo(
            sharedPreferences.getInt("battery-level", -1),
            sharedPreferences.getInt("battery-scale", -1)
        )
    }
}
