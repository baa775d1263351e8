package com.amazon.wellness.platform.lifecycle

import android.content.Context
import androidx.annotation.Keep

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
