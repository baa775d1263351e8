package com.amazon.wellness.platform.lifecycle

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Broadcasts [LifecycleEvent] to all listeners w/in this process. To receive
 * the event, listeners must implement a custom [BroadcastReceiver] that
 * subscribes for event(s) using the action [LIFECYCLE_INTENT_ACTION]. The
 * receiver can extract the [LifecycleEvent] using the extra key
 * [LIFECYCLE_EVENT_NAME_KEY].
 */
@Keep
object LifecycleBroadcaster {

    /**
     * Broadcast the [LifecycleEvent] to all listeners.
     */
    fun broadcast(
        context: Context,
        event: LifecycleEvent
    ) {
        // Receivers must register for LIFECYCLE_INTENT_ACTION to get this intent.
        val intent = Intent(LIFECYCLE_INTENT_ACTION)
        // The event is sent by enum name, so receivers must map it back with
        // LifecycleEvent.valueOf and renaming a constant changes the value they get.
        intent.putExtra(LIFECYCLE_EVENT_NAME_KEY, event.name)
        // Delivery is limited to receivers in this process registered with LocalBroadcastManager,
        // not system-wide receivers.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
