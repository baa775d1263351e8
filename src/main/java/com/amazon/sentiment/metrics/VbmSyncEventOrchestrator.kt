package com.amazon.sentiment.metrics

import android.content.Context

import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.sync.SyncEventOrchestrator

/**
 * Shared singleton class which can be used to get the sync event orchestrator for reporting PMET metrics
 */
class VbmSyncEventOrchestrator private constructor() {
    /**
     * One orchestrator is shared process-wide, built with the first context passed and reused
     * afterwards.
     */
    companion object {
        private var orchestrator: SyncEventOrchestrator<VbmSyncStage>? = null

        @Synchronized
        fun getSharedOrchestrator(context: Context): SyncEventOrchestrator<VbmSyncStage> {
            return orchestrator ?: SyncEventOrchestrator(
                metrics = createServiceMetrics(context, "VbmSyncEventOrchestrator"),
                stageEnumerator = VbmSyncStage,
            ).also { orchestrator = it }
        }
    }
}
