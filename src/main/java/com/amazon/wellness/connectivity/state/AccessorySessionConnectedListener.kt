package com.amazon.wellness.connectivity.state

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.wellness.connectivity.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** A [AccessorySessionListener] that listens for connected sessions and passes them to [handler]. */
internal class AccessorySessionConnectedListener(
    private val handler: DefaultAccessoryStateHandler,
    private val backgroundCoroutineContext: CoroutineContext,
    private val logger: Logger
) : AccessorySessionListener() {
    override fun onAccessorySessionConnected(accessory: Accessory) {
        // The launch is wrapped so the metric covers only scheduling, not the processing that runs
        // later on the background context.
        handler.metrics.decorate("onAccessorySessionConnected") {
            // The work is launched on GlobalScope, so it is not cancelled with this listener and
            // the callback returns before the state changes are processed.
            GlobalScope.launch(backgroundCoroutineContext) {
                logger.info(DefaultAccessoryStateHandler.TAG, "Processing requested accessory state changes for Accessory")
                handler.processRequestedAccessoryStateChanges(accessory)
            }
        }
    }
}
