/*
 * Reacts to app lifecycle events as a process-wide singleton. The first account authentication
 * creates the weblab client and completes a deferred that callers suspend on. Later
 * authentications refresh that same client with the current directed ID. OOBE and main-experience
 * events record the user experience state in AppState, while login start and logout do nothing.
 */
package com.amazon.wellness.platform.manifest

import android.content.Context
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.coroutines.UnmodifiableDeferred
import com.amazon.wellness.platform.lifecycle.AppState
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.UserExperienceState
import com.amazon.wellness.platform.weblab.AxleWeblab
import com.amazon.wellness.platform.weblab.AxleWeblabHelper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

object PlatformLifecycleHandler : LifecycleHandler {
    /**
     * Completed at most once, on the first authentication; until then, getWeblabClient suspends.
     */
    private var weblabDeferred: CompletableDeferred<AxleWeblab> = CompletableDeferred()

    suspend fun getWeblabClient(): AxleWeblab {
        return weblabDeferred.await()
    }

    val deferredWeblabClient: Deferred<AxleWeblab>
        get() = UnmodifiableDeferred(weblabDeferred)

    override suspend fun onLoginStart(context: Context) {
    }

    override suspend fun onAccountAuthenticated(context: Context) {
        if (!weblabDeferred.isCompleted) {
            weblabDeferred.complete(AxleWeblab(context, AxleWeblabHelper(context)))
        } else {
            // The deferred is already completed here, so await returns at once and the existing
            // client is updated rather than replaced.
            val weblabClient = weblabDeferred.await()
            val directedId = Authentication(context).getDirectedId()
            weblabClient.updateWeblabClient(directedId)
        }
    }

    override suspend fun onOobeStart(context: Context) {
        AppState.getInstance().updateUserExperienceState(UserExperienceState.OOBE)
    }

    override suspend fun onMainExperience(context: Context) {
        AppState.getInstance().updateUserExperienceState(UserExperienceState.MAIN_EXPERIENCE)
    }

    override suspend fun onLogout(context: Context) {
    }
}
