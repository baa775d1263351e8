package com.amazon.wellness.platform.analytics

import android.content.Context
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.SendChannel

/** Used to channel analytics events to the [PinpointManager]. */
internal object AnalyticsActor {
    /**
     * Completed at most once by init(); send() suspends until then, and rethrows if creation
     * failed.
     */
    private val actor: CompletableDeferred<SendChannel<AnalyticsMessages>> = CompletableDeferred()

    fun init(
        context: Context,
        auth: Authentication,
        pinpointProvider: suspend (
            ready: CompletableDeferred<Unit>,
            block: suspend (PinpointManager) -> Unit
        ) -> Unit
    ) {
        // Locking makes the isCompleted check and completion atomic, so concurrent init() calls
        // create only one actor and later calls are ignored.
        synchronized(actor) {
            if (!actor.isCompleted) {
                try {
                    actor.complete(
                        createAnalyticsActor(
                            pinpointProvider,
                            createServiceMetrics(context, "AnalyticsActor"),
                            AnalyticsDefaultAttributesDecorator(auth, BuildInfo.current())
                        )
                    )
                } catch (e: Throwable) {
                    // Completing exceptionally means every pending and future send() fails with
                    // this error instead of waiting forever, and init() cannot retry.
                    actor.completeExceptionally(e)
                }
            }
        }
    }

    suspend fun send(msg: AnalyticsMessages) {
        AxleLog.debug("AnalyticsActor", "sending message")
        // Suspends until init() has run; if the actor's channel is full this also suspends until
        // space frees.
        actor.await().send(msg)
    }
}
