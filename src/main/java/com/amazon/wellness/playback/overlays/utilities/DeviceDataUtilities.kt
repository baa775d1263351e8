package com.amazon.wellness.playback.overlays.utilities

import com.amazon.wellness.playback.overlays.dataModel.BatteryStatus

/**
 * Convert a battery level on a 0-100 scale to a [BatteryStatus].
 */
fun convertBatteryLevelToBatteryStatus(batteryLevel: Int): BatteryStatus {
    // Negative values fall through to NORMAL, as do values above 100; only 0 to 5 and 6 to 20 map
    // to the low states.
    return when (batteryLevel) {
        in 0..5 -> BatteryStatus.VERY_LOW
        in 6..20 -> BatteryStatus.LOW
        else -> BatteryStatus.NORMAL
    }
}
