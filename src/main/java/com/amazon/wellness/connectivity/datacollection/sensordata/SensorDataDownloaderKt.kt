@file:JvmName("SensorDataDownloaderKt")

package com.amazon.wellness.connectivity.datacollection.sensordata

import java.util.concurrent.TimeUnit

/**
 * Event type that gets passed in the phone diagnostics event
 */
private const val DIAGNOSTICS_EVENT_TYPE = "DataCollectionSync"

/**
 * Error message to show if we fail to sync the sensor data from the band
 */
private const val USER_ERROR_MSG =
    "Error syncing your sensor data from the band. Please triple-press the button on your band to try again"

/**
 * Default timeout for downloading sensor data from the band. 15 seconds.
 */
internal val DEFAULT_ACCESSORY_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15)
