/*
 * Holds the Alexa state store as a deferred that initialize completes. Code awaiting
 * alexaStateStoreDeferred suspends until a context has been supplied, and outside code can only
 * read the deferred, never complete it.
 */
package com.amazon.wellness.connectivity.alexa

import android.content.Context
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.platform.metrics.createServiceMetrics
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

internal object AlexaShared {
    private val alexaStateStoreCompletable = CompletableDeferred<AlexaStateStore>()
    val alexaStateStoreDeferred: Deferred<AlexaStateStore> = alexaStateStoreCompletable

    fun initialize(context: Context) {
        // On a second call, complete returns false and changes nothing, so only the first
        // initialize takes effect.
        alexaStateStoreCompletable.complete(
                SharedPreferencesAlexaStateStore(
                        context,
                        createServiceMetrics(context, "AlexaStateStore", ConnectivityShared.metricOptions)
                    )
            )
    }
}
