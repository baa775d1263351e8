/*
 * Fans sync state events out to registered listener callbacks. Every read and write of delegates
 * runs inside singleThreadedActor.doLinearly, and onSyncEvent delivers events from a coroutine
 * launched in GlobalScope.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.utility.SingleThreadedActor
import com.amazon.wellness.platform.sync.SyncStateContract
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DelegatingSyncStateEventListener<S: FitnessSyncStage>(logger: Logger) {


    private val scopedLogger = ScopedLogger(logger, "Sync", "SyncStateEvent")
    private val delegates = ArrayList<(SyncStateContract<S>) -> Unit>()
    private val singleThreadedActor = SingleThreadedActor(GlobalScope)

    fun onSyncEvent(event: SyncStateContract<S>) {
            // The call returns before any listener runs, so callers cannot assume delivery has
            // finished.
            GlobalScope.launch {
                singleThreadedActor.doLinearly {
                    scopedLogger.info("Received sync event from ${event.traceId}")
                    delegates.forEach { it.invoke(event) }
                }
            }
    }

    suspend fun addListener(listener: (SyncStateContract<S>) -> Unit): suspend () -> Unit {
        singleThreadedActor.doLinearly {
            // If the same listener instance is added twice, it is stored once, so a single removal
            // unregisters it.
            if (!delegates.contains(listener)) {
                delegates.add(listener)
            }
        }

        // Calling the returned function again finds nothing left to remove.
        return { singleThreadedActor.doLinearly { delegates.remove(listener) } }
    }

}
