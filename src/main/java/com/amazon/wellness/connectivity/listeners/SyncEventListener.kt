package com.amazon.wellness.connectivity.listeners

import com.amazon.wellness.platform.sync.SyncStage
import com.amazon.wellness.platform.sync.SyncStateContract
import com.facebook.react.bridge.WritableNativeMap

/**
 * Marshalled SyncStateContract that will get emitted to the TS layer
 */
internal fun <S : SyncStage> SyncStateContract<S>.serializeForReact() = WritableNativeMap().also { metaData ->
    metaData.putString("traceId", traceId)
    // Stage and status are sent by name, so renaming one changes what the TS layer receives.
    metaData.putString("currentStage", currentStage?.stageName)
    metaData.putString("overallStatus", overallStatus?.statusName)
    metaData.putInt("eventSequenceNum", eventSequenceNum)
}

private const val DATA_PIPELINE_SYNC_EVENT = "DataPipeline.Sync"

/**
 * Marshalled String->SyncStateContract map that will get emitted to the TS layer
 */
internal fun <S : SyncStage> Map<String, SyncStateContract<S>>.serializeForReact() = WritableNativeMap().apply {
    // Entries are keyed by the map's own key, which need not equal the contract's traceId field
    // written inside each entry.
    forEach { (traceId, value) ->
        putMap(traceId, value.serializeForReact())
    }
}
