package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import com.amazon.wellness.datapipeline.DataPipelineEvent

import java.util.Date

/** DataPipelineEvent type used for Connectivity sync events */
const val connectivityDiagnosticsType = "Device Sync"

/**
 * Log an event to the DataPipelineDiagnostics when a sync event occurs
 */
fun DataPipelineDiagnostics.logSyncEvent(
    result: ConnectivityDiagnosticResult,
    messages: List<String>,
    metadata: Map<String, Int>,
    startMs: Long
) {
    // The event is stamped with the sync start time, and its duration is measured from that start
    // up to this call.
    this.logEvent(
        listOf(
            DataPipelineEvent(
                epochTime = startMs,
                eventType = connectivityDiagnosticsType,
                metadata = metadata,
                messages = messages,
                result = result.getResultName(),
                durationMs = Date().time - startMs
            )
        )
    )
}
