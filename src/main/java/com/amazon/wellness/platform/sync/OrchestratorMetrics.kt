/*
 * Holds the method, metric and dimension names used when recording sync orchestration metrics. It
 * also holds the set of triggers that count as user-blocking and a helper that joins name parts
 * with a dot.
 */
package com.amazon.wellness.platform.sync

import com.google.common.base.Joiner

internal object OrchestratorMetrics {
    const val GET_STATE_FOR_ALL_SYNCS_METHOD = "GetStateForAllSyncs"
    const val DEFER_ALL_SYNCS_METHOD = "DeferAllSyncs"
    const val INVALID_STATE_TRANSITION_METRIC = "InvalidStateTransition"
    const val SYNC_PROCESSING_LATENCY_METRIC = "ProcessingLatency"
    const val SYNC_STAGE_LATENCY_METRIC = "SyncStartToStageFinishedLatency"
    const val SYNC_TERMINATION_LATENCY_METRIC = "SyncStartToTerminationLatency"
    const val SYNC_TERMINATION_METHOD = "Sync.Terminated"
    const val TRACE_ID = "TraceId"
    const val ACCESSORY_DEVICE_TYPE = "AccessoryDeviceType"

    const val USER_BLOCKING_TRIGGER = "UserBlocking"
    const val BACKGROUND_TRIGGER = "Background"
    /**
     * A sync whose triggers include any of these is recorded under the user-blocking name. Every
     * other sync, including background and app-scheduled ones, is recorded as background.
     */
    val userBlockingTriggers = setOf(SyncTrigger.USER_INITIATED_IN_APP, SyncTrigger.USER_INITIATED_ON_ACCESSORY, SyncTrigger.APP_FOREGROUND)

    const val SEPARATOR = "."

    /**
     * For example, compose("ProcessingLatency", "Complete") yields "ProcessingLatency.Complete".
     */
    fun compose(vararg metricKeys: String): String {
        return Joiner.on(SEPARATOR).join(metricKeys)
    }
}
