/*
 * Reports the app's visibility state as a crash detail, read from AppState each time
 * getKeyValuePairsImmediately runs.
 */
package com.amazon.wellness.crashmanager

import com.amazon.wellness.platform.lifecycle.AppState

/**
 * Adds the app visibility state immediately preceding a crash.
 */
class AppVisibilityStateCrashDetailProvider private constructor(val appState: AppState) :
    CrashDetailProviderInterface {

    companion object {
        /**
         * Suspends for AppState.getInstance(); the private constructor makes this the only way to
         * construct the provider.
         */
        suspend operator fun invoke(): AppVisibilityStateCrashDetailProvider {
            val appState = AppState.getInstance()
            return AppVisibilityStateCrashDetailProvider(appState)
        }
    }

    override fun getKeyValuePairsImmediately(): Map<String, String> {
        return mapOf("AppVisibilityState" to appState.states.visibilityState.toString())
    }

}
