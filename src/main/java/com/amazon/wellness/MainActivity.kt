/*
 * Hosts the React Native component "AmazonWellness". onCreate sets up the cast context and
 * registers a listener that completes reactContext once React initializes. onResume starts two
 * liveness canaries: one pings through the React context and one monitors Dispatchers.Default.
 * onPause cancels both. Creating the activity records a latency timestamp.
 */
package com.amazon.wellness

import android.content.Intent
import android.os.Bundle
import com.amazon.wellness.latencytimestamp.LatencyTimestampModule
import com.amazon.wellness.notifications.processNotificationClickEvent
import com.amazon.wellness.platform.coroutines.ScopedReactActivity
import com.amazon.wellness.platform.coroutines.monitor
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.createMetrics
import com.amazon.wellness.platform.react.CanaryModule
import com.amazon.wellness.playback.rnjwplayer.getAndInitializeCastContextInstanceSafely
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity() : ScopedReactActivity() {

    private lateinit var dispatchCanaryJob: Job
    private lateinit var reactCanaryJob: Job
    /**
     * Completed by the listener registered in onCreate; the React canary awaits it, so pings start
     * only once the React context exists.
     */
    private val reactContext = CompletableDeferred<ReactContext>()

    private var reactInstanceListener: ReactInstanceManager.ReactInstanceEventListener? = null

    private val metrics by lazy { createMetrics(applicationContext) }

    /**
     * Marks the main activity initialization for latency timestamps.
     */
    init {
        LatencyTimestampModule.setInitActivityMain()
    }

    override fun getMainComponentName(): String = "AmazonWellness"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getAndInitializeCastContextInstanceSafely(this)

        val listener = object : ReactInstanceManager.ReactInstanceEventListener {
            override fun onReactContextInitialized(context: ReactContext) {
                reactContext.complete(context)
            }
        }
        reactInstanceListener = listener
        reactNativeHost.reactInstanceManager.addReactInstanceEventListener(listener)

    }

    /**
     * Handle case when Wellness main activity is opened from the notification.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Notification taps that reach an already running activity arrive here; metrics is created
        // lazily on first use.
        processNotificationClickEvent(intent, metrics)
    }

    override fun onResume() {
        super.onResume()

        // Pings CanaryModule once per second until onPause cancels the job; each resume starts a
        // fresh job.
        reactCanaryJob = launch {
            // Canary for the react native dispatch queue
            while (true) {
                CanaryModule.ping(reactContext.await())
                delay(1000)
            }
        }

        // Canary for the default dispatcher
        dispatchCanaryJob = monitor(Dispatchers.Default, "GlobalDispatchCanary")
    }

    override fun onPause() {
        super.onPause()

        // Both jobs are lateinit and assigned in onResume, which the activity lifecycle runs
        // before onPause.
        reactCanaryJob.cancel()
        dispatchCanaryJob.cancel()
    }

    override fun onDestroy() {
        // Removes the listener added in onCreate so it is no longer called after this activity is
        // destroyed.
        reactInstanceListener?.let { reactNativeHost.reactInstanceManager.removeReactInstanceEventListener(it) }
        reactInstanceListener = null
        super.onDestroy()
        AxleLog.debug(TAG, "onDestroy")
    }

}
