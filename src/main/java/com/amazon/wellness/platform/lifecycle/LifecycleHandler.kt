package com.amazon.wellness.platform.lifecycle

import android.content.Context
import androidx.annotation.Keep
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.runBlocking

/**
 * Interface to handle various lifecycle callback, in order that an app may be
 * guaranteed to execute
 * such logic in a specific state.
 */
@Keep
interface LifecycleHandler {
    /**
     * Called upon mounting a new App.
     */
    suspend fun onReactNativeAppMount(context: Context) {}

    /**
     * Called upon start of login flow.
     */
    suspend fun onLoginStart(context: Context) {}

    /**
     * Called upon start of out of box enrollment.
     */
    suspend fun onOobeStart(context: Context) {}

    /**
     * Called upon account authenticated.
     */
    suspend fun onAccountAuthenticated(context: Context) {}

    /**
     * Called upon go main experience.
     */
    suspend fun onMainExperience(context: Context) {}

    /**
     * Called upon logout event.
     */
    suspend fun onLogout(context: Context) {}
}

/**
 * Returns an unregister callback; call it with any context to remove the receiver, since
 * registration lives on the app-wide LocalBroadcastManager.
 */
fun registerAxleLifecycleHandler(context: Context, handler: LifecycleHandler): (Context) -> Unit {
    val broadcastReceiver = object: BroadcastReceiver() {
        // runBlocking blocks the main thread until the handler method finishes, so handlers should
        // stay short.
        override fun onReceive(context: Context, intent: Intent) = runBlocking {
            if (intent.action != "com.amazon.Axle.Platform.Lifecycle") return@runBlocking
            // Events are matched by enum name; unknown or missing extras are silently ignored.
            when (intent.getStringExtra("EXTRA_EVENT_KEY")) {
                LifecycleEvent.ON_REACT_NATIVE_APP_MOUNT.name -> handler.onReactNativeAppMount(context)
                LifecycleEvent.ON_ACCOUNT_AUTHENTICATED.name -> handler.onAccountAuthenticated(context)
                LifecycleEvent.ON_LOGIN_START.name -> handler.onLoginStart(context)
                LifecycleEvent.ON_OOBE_START.name -> handler.onOobeStart(context)
                LifecycleEvent.ON_MAIN_EXPERIENCE.name -> handler.onMainExperience(context)
                LifecycleEvent.ON_LOGOUT.name -> handler.onLogout(context)
            }
        }
    }

    LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, IntentFilter("com.amazon.Axle.Platform.Lifecycle"))

    return { context -> LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver) }
}
