package com.amazon.wellness.migrationhelper.kotlinx.coroutines.channels

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.actor as kotlinxActor

/**
 * Creates a channel with the given [capacity].
 *
 * Delegates to kotlinx.coroutines.channels.Channel.
 */
@Deprecated("kotlinx.coroutines.channels.Channel is a drop-in replacement for this.",
        ReplaceWith("Channel", "kotlinx.coroutines.channels.Channel")
)
/**
 * The capacity defaults to 0, giving a rendezvous channel where each send suspends until a
 * receiver takes the element.
 */
fun<E> Channel(capacity: Int = 0): kotlinx.coroutines.channels.Channel<E> = kotlinx.coroutines.channels.Channel(capacity)

/**
 * Alias for kotlinx.coroutines.channels.Channel.
 */
@Suppress("unused")
@Deprecated("kotlinx.coroutines.channels.Channel is a drop-in replacement for this.",
        ReplaceWith("Channel", "kotlinx.coroutines.channels.Channel")
)
/**
 * The typealias shares the name of the factory function above, so both `Channel<E>()` and the type
 * name resolve to the library.
 */
public typealias Channel<E> = kotlinx.coroutines.channels.Channel<E>

/**
 * Represents the scope (and thus the receiver) of an [actor] coroutine.
 *
 * Alias for kotlinx.coroutines.channels.ActorScope.
 */
@Deprecated("kotlinx.coroutines.channels.ActorScope is a drop-in replacement for this.",
        ReplaceWith("ActorScope", "kotlinx.coroutines.channels.ActorScope")
)
/**
 * A typealias adds no type of its own, so values move freely between this name and the library
 * type.
 */
public typealias ActorScope<E> = kotlinx.coroutines.channels.ActorScope<E>

/**
 * Alias for kotlinx.coroutines.channels.SendChannel.
 */
@Suppress("unused")
@Deprecated("kotlinx.coroutines.channels.SendChannel is a drop-in replacement for this.",
        ReplaceWith("SendChannel", "kotlinx.coroutines.channels.SendChannel")
)
public typealias SendChannel<E> = kotlinx.coroutines.channels.SendChannel<E>

/**
 * Alias for kotlinx.coroutines.channels.ReceiveChannel.
 */
@Suppress("unused")
@Deprecated("kotlinx.coroutines.channels.ReceiveChannel is a drop-in replacement for this.",
        ReplaceWith("ReceiveChannel", "kotlinx.coroutines.channels.ReceiveChannel")
)
public typealias ReceiveChannel<E> = kotlinx.coroutines.channels.ReceiveChannel<E>

/**
 * Exception that is thrown when a send call (e.g. [SendChannel.send]) is performed on a closed channel.
 *
 * Alias for kotlinx.coroutines.channels.ClosedSendChannelException.
 */
@Suppress("unused")
@Deprecated("kotlinx.coroutines.channels.ClosedSendChannelException is a drop-in replacement for this.",
        ReplaceWith("ClosedSendChannelException", "kotlinx.coroutines.channels.ClosedSendChannelException")
)
/**
 * Catching this alias catches the library exception itself, since no separate class exists.
 */
public typealias ClosedSendChannelException = kotlinx.coroutines.channels.ClosedSendChannelException

/**
 * Launches new coroutine to process messages from a channel by passing all incoming messages to the given [block] function.
 *
 * Delegates to kotlinx.coroutines.channels.actor. The [parent] parameter is ignored; the job is inherited
 * from the calling scope and can be overridden through [context].
 *
 * @param block the coroutine code.
 */
@SuppressWarnings("unused")
@Deprecated(message = """
    kotlinx.coroutines.channels.actor is a drop-in replacement for this. It does not take a `parent` parameter; this
    will inherit the job of its calling Scope, but the job can be overridden using the `context` parameter as well.
""")
/**
 * The `parent` argument is accepted so existing call sites still compile, but it is never
 * forwarded. A job must be placed in `context` to change the parent, otherwise the receiver
 * scope's job is used. The remaining arguments pass through in order, and capacity 0 again means
 * rendezvous.
 */
public fun <E> CoroutineScope.actor(
        context: CoroutineContext = EmptyCoroutineContext,
        capacity: Int = 0,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        parent: Job? = null,
        onCompletion: ((throwable: Throwable?) -> Unit)? = null,
        block: suspend ActorScope<E>.() -> Unit
): kotlinx.coroutines.channels.SendChannel<E> = kotlinxActor(context, capacity, start, onCompletion, block)
