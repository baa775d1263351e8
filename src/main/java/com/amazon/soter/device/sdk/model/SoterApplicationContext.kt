/*
 * Holds one process-wide Android Context that the asset policy fetcher reads.
 * setApplicationContext must run before any get, or the get throws; both accessors synchronize on
 * this object.
 */
package com.amazon.soter.device.sdk.model

import android.content.Context

import com.amazon.soter.device.sdk.common.AppContextNotInitializedException

object SoterApplicationContext {
    @Volatile
    private var appContext: Context? = null

    @Synchronized
    fun setApplicationContext(applicationContext: Context) {
        // Keeps the application-level context rather than the one passed in, so a passed Activity
        // is not held.
        appContext = applicationContext.applicationContext
    }

    @Synchronized
    @Throws(AppContextNotInitializedException::class)
    fun getApplicationContext(): Context {
        if (appContext == null) {
            throw AppContextNotInitializedException("The application context is not initialized.")
        }
        return appContext as Context
    }
}
