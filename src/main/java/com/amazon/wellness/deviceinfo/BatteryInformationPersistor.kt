package com.amazon.wellness.deviceinfo

// Class used to store and retrieve battery information
interface BatteryInformationPersistor {
    suspend fun storeBatteryInfo(info: BatteryInfo)

    /**
     * Returns null when no battery information is available.
     */
    suspend fun getBatteryInfo(): BatteryInfo?
}
