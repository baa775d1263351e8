package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.queue.ProcessorState
import kotlinx.coroutines.channels.ActorScope

/**
 * An actor that handles all state modifications to the down channel. Each mutator sent to this
 * actor is applied to the current state in the order received.
 */
internal suspend fun ActorScope<suspend DownChannelHandlerState.() -> DownChannelHandlerState>.runDownChannelStateActor() {
    // State starts not started, with empty notification history and zero.
    var state = DownChannelHandlerState(
            ProcessorState.NotStarted(),
        DownChannelNotificationHistory(),
        0L
    )
    // Mutators run one at a time on this single coroutine, so each sees the previous result and no
    // lock is needed.
    for (mutator in channel) {
        state = mutator(state)
    }
}
