package com.amazon.wellness

import android.content.Context
import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import com.amazon.wellness.platform.lifecycle.LifecycleHandler

/**
 * Main lifecycle handler for the Wellness app. Add any custom behaviors you want
 * to perform in response to lifecycle events.
 */
object MainLifecycleHandler: LifecycleHandler {
    /**
     * One instance is shared for the process, so clearing affects every later login.
     */
    private val diagnostics = DataPipelineDiagnostics()

    /**
     * Clearing at both login start and logout keeps one account's diagnostics from carrying over
     * to the next.
     */
    override suspend fun onLoginStart(context: Context) {
        // Clear the data pipeline diagnostics
        diagnostics.clear()
    }

    override suspend fun onLogout(context: Context) {
        // Clear the data pipeline diagnostics
        diagnostics.clear()
    }
}
