/*
 * Builds one sync orchestrator that is shared across the process and routes sync state events to a
 * message bus channel. The constructor puts a DefaultSyncOrchestrator into a deferred in the
 * companion object, which getSyncOrchestrator callers suspend on. It then asynchronously links the
 * event orchestrator, the delegating listener and a message listener into one chain.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.ConnectivityLogger
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.SyncStateEvent
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SyncManager(
    private val syncEventOrchestrator: SyncEventOrchestrator<FitnessSyncStage>,
    syncStateEventChannel: MessageBus.Channel<SyncStateEvent>,
    delegatingSyncStateEventListener: DelegatingSyncStateEventListener<FitnessSyncStage>,
    metrics: Metrics
) {
    val logger: ConnectivityLogger = ConnectivityShared.connectivityLogger

    init {
        // Every SyncManager shares this companion deferred. Only the first completion takes
        // effect, and later calls return false and leave the first orchestrator in place.
        syncOrchestrator.complete(
            DefaultSyncOrchestrator(
                dataBlockDownloader = SyncDataBlockDownloader(
                    syncDataBlockProviders = listOf(),
                    syncDataBlockUploader = SyncUploader(
                        logger = logger,
                        metrics = metrics
                    ),
                    delegateLogger = logger,
                    coreMetrics = metrics
                ),
                logger = logger,
                metrics = metrics
            )
        )

        // Sync events flow from the orchestrator through the delegating listener to the message listener
        SyncStateEventMessageListener(syncStateEventChannel, logger).let { listener ->
            GlobalScope.launch {
                // This runs on GlobalScope after the constructor has returned. The message
                // listener is added before the delegating listener is attached, so the delegating
                // listener already has a target when events start to arrive.
                delegatingSyncStateEventListener.addListener(listener::onSyncEvent)
                syncEventOrchestrator.attachListener(delegatingSyncStateEventListener::onSyncEvent)
            }
        }
    }

    companion object {
        private val syncOrchestrator = CompletableDeferred<SyncOrchestrator>()
        /**
         * Suspends until a SyncManager has been constructed, so early callers wait instead of
         * failing.
         */
        suspend fun getSyncOrchestrator() = syncOrchestrator.await()
    }
}
