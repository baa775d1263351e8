package com.amazon.wellness.platform.lifecycle

import com.amazon.wellness.platform.logging.AxleLog
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.newSingleThreadContext

private const val tag = "AppStateActor"

/**
 * Represents the combined app states. This class is responsible for managing
 * receiving updates to the UserExperienceState and VisibilityState.
 *
 * Wrapper to encapsulate thread safety mechanism rather than just calling method on singleton object directly.
 */
@OptIn(ObsoleteCoroutinesApi::class)
class AppState private constructor(
    private val context: CoroutineContext = newSingleThreadContext("AppStateActor"),
) {
    // Channel to handle asynchronous updates
    private val actor = GlobalScope.actor<AppStateMessage>(context, Channel.UNLIMITED) {
        AxleLog.debug(tag, "Creating AppStateActor messageHandler")
        // reduce runs on the same coroutine so no synchronized block needed
        val reduce = createMessageHandler()
        for (msg in channel) {
            try {
                // Messages are handled one at a time on the single-thread context, so updates
                // apply in the order they were sent.
                reduce(msg)
            } catch (e: Exception) {
                AxleLog.error(tag, "Unexpected error in handler, message might be dropped", e)
                // On failure the waiter is released with the exception rather than left suspended
                // forever.
                msg.completable?.completeExceptionally(e)
            }
        }
    }

    /**
     * Local storage for the AppState
     */
    private var appStateAtomicRef = AtomicReference<GlobalAppState>(
        GlobalAppState(UserExperienceState.UNKNOWN, VisibilityState.UNKNOWN)
    )

    /**
     * Returns the last processed state, so an update queued but not yet handled is not visible
     * here.
     */
    val states: GlobalAppState
        get() = appStateAtomicRef.get()

    /**
     * Queue a user experience state update; the optional completable is completed once it is processed
     */
    suspend fun updateUserExperienceState(
        state: UserExperienceState,
        completable: CompletableDeferred<Unit>? = null
    ) {
        update(AppStateMessage.SetUserExperienceState(state, completable))
    }

    /**
     * Queue a visibility state update; the optional completable is completed once it is processed
     */
    suspend fun updateVisibility(
        state: VisibilityState,
        completable: CompletableDeferred<Unit>? = null
    ) {
        update(AppStateMessage.SetVisibilityState(state, completable))
    }

    internal suspend fun update(msg: AppStateMessage) {
        // With an unlimited channel send does not suspend for capacity; it only fails once the
        // actor is closed.
        actor.send(msg)
    }

    /**
     * the message handler method stored to reduce actor
     */
    private fun createMessageHandler(): (msg: AppStateMessage) -> Unit = { msg ->
        when (msg) {
            is AppStateMessage.SetUserExperienceState -> {
                AxleLog.debug(
                    tag,
                    "received user experience state ${msg.state.stateName}"
                )
                // The actor is the only writer; the atomic reference lets states read a
                // consistent snapshot from any thread without waiting for the actor.
                appStateAtomicRef.getAndUpdate { it.copy(userExperienceState = msg.state) }
                // Completion happens after the state is stored, so a caller awaiting it sees the
                // new value in states.
                msg.completable?.complete(Unit)
            }
            is AppStateMessage.SetVisibilityState -> {
                AxleLog.debug(
                    tag,
                    "received visibility state ${msg.state.stateName}"
                )
                appStateAtomicRef.getAndUpdate { it.copy(visibilityState = msg.state) }
                msg.completable?.complete(Unit)
            }
        }
    }

    /**
     * Initialize the singleton instance. Best effort here.
     * The actor channel is created in construction.
     */
    companion object {
        internal val deferred: CompletableDeferred<AppState> = CompletableDeferred()

        /**
         * Get the singleton instance of AppState
         *
         * WARNING: This function will ONLY return the singleton instance.
         * If initialize() has not been called, this function will suspend until it is.
         *
         * Initialize MUST be called before the first call to getInstance().
         */
        suspend fun getInstance(): AppState {
            // Suspends indefinitely if initialize() is never called; if construction threw, the
            // await rethrows that exception instead.
            return deferred.await()
        }

        fun initialize() {
            // Locking on deferred keeps two concurrent initialize() calls from both building an
            // AppState, which would start a second actor and thread.
            synchronized(deferred) {
                deferred.run {
                    // Later calls are no-ops, so the first successful or failed construction is
                    // permanent.
                    if (!this.isCompleted) {
                        try {
                            complete(AppState())
                        } catch (e: Throwable) {
                            completeExceptionally(e)
                        }
                    }
                }
            }
        }
    }
}
