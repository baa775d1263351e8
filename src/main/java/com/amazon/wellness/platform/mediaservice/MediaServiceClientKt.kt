/*
 * Shared client state: a one-day default data TTL in milliseconds, a single-thread coroutine
 * context, and a CompletableDeferred that yields the actor's message SendChannel once completed.
 */
package com.amazon.wellness.platform.mediaservice

import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CompletableDeferred
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.newSingleThreadContext
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.SendChannel

private const val TAG = "MediaServiceClient"

internal val DEFAULT_DATA_TTL_MS = TimeUnit.DAYS.toMillis(1)
internal val mediaServiceContext = newSingleThreadContext("mediaServiceContext")

internal val actor = CompletableDeferred<SendChannel<MediaServiceActorMessage>>()
