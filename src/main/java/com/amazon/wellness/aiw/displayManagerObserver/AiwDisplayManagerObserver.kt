/*
 * Watches the display list and emits a mirroring event to JavaScript when the number of displays
 * changes. All three listener callbacks go to one handler. That handler compares the current count
 * with the last one it saw and emits only on a change. Callbacks arrive only between
 * startListening and stopListening.
 */
package com.amazon.wellness.aiw.displayManagerObserver

import android.hardware.display.DisplayManager

import com.amazon.wellness.aiw.nativeEvents.AiwNativeEventEmitter
import com.amazon.wellness.aiw.nativeEvents.EventType
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReactApplicationContext

class AiwDisplayManagerObserver(val reactContext: ReactApplicationContext) {
    private val TAG = "DisplayManagerObserver"
    /**
     * Starts at one, so a first callback that already finds two displays emits MirroringStarted.
     */
    private var prevScreensCount = 1

    /**
     * This object is built before displayManager and nativeEventEmitter are assigned below. That
     * works because callbacks can only come after registration, which happens after construction.
     */
    private val displayListener: DisplayManager.DisplayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            onDisplayChangedHandler()
        }

        override fun onDisplayChanged(displayId: Int) {
            onDisplayChangedHandler()
        }

        override fun onDisplayRemoved(displayId: Int) {
            onDisplayChangedHandler()
        }
    }

    private fun onDisplayChangedHandler() {
        val connectedDevicesCount = displayManager.displays.size
        if (connectedDevicesCount == prevScreensCount) {
            return
        }

        AxleLog.debug(TAG, "On display changed handler called, screens count: " + connectedDevicesCount)
        prevScreensCount = connectedDevicesCount;

        // Going from 1 to 2 displays emits MirroringStarted, 2 to 3 emits it again, and 3 to 1
        // emits MirroringEnded.
        if (connectedDevicesCount > 1) {
            nativeEventEmitter.sendEvent(EventType.MirroringStarted)
        } else {
            nativeEventEmitter.sendEvent(EventType.MirroringEnded)
        }
    }

    private val nativeEventEmitter: AiwNativeEventEmitter = AiwNativeEventEmitter.shared
    private val displayManager: DisplayManager =
        reactContext.getSystemService(DisplayManager::class.java)


    public fun startListening() {
        AxleLog.debug(TAG, "start listening to display changes")
        // A null handler delivers callbacks on the looper of the thread that calls this.
        displayManager.registerDisplayListener(displayListener, null)
    }

    public fun stopListening() {
        AxleLog.debug(TAG, "stop listening to display changes")
        displayManager.unregisterDisplayListener(displayListener)
    }
}
