/*
 * Holds the name constants used when creating sync orchestrator metric events.
 */
package com.amazon.wellness.connectivity.sync

/**
 * Metric names used by [SyncOrchestrator].
 */
internal object SyncOrchestratorMetrics {

    internal const val SERVICE_NAME = "SyncOrchestrator"

    internal object MethodName {
        const val INITIATE_SYNC = "InitiateSync"
    }

}
