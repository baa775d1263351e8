/*
 * Pushes the current hour-clock preference to one accessory whenever this receiver gets a
 * broadcast, running the suspend update in a coroutine while the broadcast is held open.
 */
package com.amazon.wellness.connectivity.settings.clock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.PlainLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TimeChangedBroadcastReceiver(
    private val clockDisplayManager: AccessorySettingsClockDisplayManager,
    private val accessory: Accessory,
    private val logger: PlainLogger,
    private val hourClockProvider: () -> Boolean,
    private val asyncWorkHandle: (BroadcastReceiver) -> BroadcastReceiver.PendingResult = { broadcastReceiver -> broadcastReceiver.goAsync() }) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Holds the broadcast open after onReceive returns, until finish is called; defaults to
        // goAsync.
        val pendingResult = asyncWorkHandle(this)

        GlobalScope.launch {
            try {
                logger.debug("Time Changed broadcast received")
                clockDisplayManager.updateHourClockSetting(accessory, hourClockProvider.invoke())
            } finally {
                // Runs even when the update throws, so the pending broadcast is always released.
                pendingResult.finish()
            }
        }
    }
}
