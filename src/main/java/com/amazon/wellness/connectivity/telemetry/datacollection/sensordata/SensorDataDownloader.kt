package com.amazon.wellness.connectivity.telemetry.datacollection.sensordata

import java.util.concurrent.TimeUnit

/**
 * Event type tag for diagnostics from this downloader.
 */
private const val DIAGNOSTICS_EVENT_TYPE = "DataCollectionSync"
/**
 * Text meant to be shown to the user when a sync fails.
 */
private const val USER_ERROR_MSG =
    "Error syncing your sensor data from the band. Please triple-press the " +
        "button on your band to try again"
/**
 * 15 seconds, which is 15000 ms.
 */
internal val DEFAULT_ACCESSORY_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15)
