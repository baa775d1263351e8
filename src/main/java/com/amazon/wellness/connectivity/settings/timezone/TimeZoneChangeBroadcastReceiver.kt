/*
 * Relays each received broadcast to the time zone manager so it can update the accessory's time
 * zone setting. The broadcast is held open with a pending result while a coroutine does the
 * update, and then the pending result is released.
 */
package com.amazon.wellness.connectivity.settings.timezone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.PlainLogger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Broadcast receiver that will update the timezone setting with the accessory if the device's
 * timezone changes.
 */

class TimeZoneChangeBroadcastReceiver(
    private val timeZoneManager: AccessorySettingsTimeZoneManager,
    private val accessory: Accessory,
    private val logger: PlainLogger,
    private val asyncWorkHandle: (BroadcastReceiver) -> BroadcastReceiver.PendingResult = BroadcastReceiver::goAsync
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // The handle defaults to goAsync, which keeps the broadcast pending after onReceive
        // returns and the coroutine is still running.
        val asyncWork = asyncWorkHandle(this)
        GlobalScope.launch {
            try {
                logger.debug("Timezone Changed broadcast received")
                timeZoneManager.updateTimeZoneSetting(accessory)
            } finally {
                // Finishing inside finally releases the broadcast even when the update throws.
                asyncWork.finish()
            }
        }
    }

}
