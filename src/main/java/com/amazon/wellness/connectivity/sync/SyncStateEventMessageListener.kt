/*
 * Turns platform sync state updates into SyncStateEvent messages on a message bus channel.
 * onSyncEvent maps the overall status, logs it, then sends in GlobalScope. The call therefore
 * returns before delivery, and no caller scope owns or cancels the send.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.SyncStateEvent
import com.amazon.wellness.connectivity.SyncStatus
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.sync.Status
import com.amazon.wellness.platform.sync.SyncStage
import com.amazon.wellness.platform.sync.SyncStateContract
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SyncStateEventMessageListener(
    private val syncStateEventChannel: MessageBus.Channel<SyncStateEvent>,
    private val logger: Logger
) {
    fun <S : SyncStage> onSyncEvent(event: SyncStateContract<S>) {
        // The when expression must be exhaustive, so a new Status value won't compile until it is
        // mapped.
        val syncStatus = when (event.overallStatus) {
            Status.ACTIVE -> SyncStatus.InProgress
            Status.TERMINATED -> SyncStatus.Success
            Status.FAILED -> SyncStatus.Failure
            Status.NO_DATA -> SyncStatus.NoData
            Status.PAUSED -> SyncStatus.Paused
        }

        logger.debug(syncLogTag, "Broadcasting SyncStateEvent on channel:${event.traceId} with status:$syncStatus")
        GlobalScope.launch {
            // Passing traceId on lets receivers match the event to its sync.
            syncStateEventChannel.send(SyncStateEvent(syncStatus, event.traceId))
        }
    }
}
