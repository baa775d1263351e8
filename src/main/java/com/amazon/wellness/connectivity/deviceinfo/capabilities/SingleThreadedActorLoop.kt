package com.amazon.wellness.connectivity.deviceinfo.capabilities

import kotlinx.coroutines.channels.ActorScope

/**
 * Runs actions one at a time, so queued writes never overlap.
 */
internal class SingleThreadedActorLoop {
    /** Runs each queued action in turn until the channel is closed. */
    suspend operator fun invoke(scope: ActorScope<suspend () -> Unit>) {
        for (action in scope.channel) {
            // An action that throws ends this loop.
            action()
        }
    }
}
