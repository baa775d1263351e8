package com.amazon.wellness.platform.sync

private const val LOG_TAG = "SyncEventOrchestrator"

/**
 * Creates a map of sync states, keyed by trace ID. The state of each sync is mapped to its client contract.
 *
 * @return A map of trace IDs and SyncStateContract values
 */
internal fun <S : SyncStage> Map<String, SyncState<S>>.snapshotState(): Map<String, SyncStateContract<S>> {
    // Each state is mapped independently, so trace IDs stay the same keys in the result.
    return mapValues { it.value.mapToContract() }
}
