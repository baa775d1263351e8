package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.metrics.DownChannelMetricsOrchestrator
import com.amazon.wellness.platform.sync.StageState
import com.google.common.io.BaseEncoding

private const val LOG_TAG = "ConnectivityFitnessData"
private const val DEFAULT_NOTIFICATION_DEBOUNCE_INTERVAL_MILLIS = 5 * 60 * 1000L
private const val DEFAULT_MAX_PAYLOAD_SIZE_BYTES = 4 * 1024

/**
 * Uppercase base16, so each byte becomes two characters; bytes 0x0A 0xFF give "0AFF", and an empty
 * array gives an empty string.
 */
internal fun ByteArray.toHexString(): String {
    return BaseEncoding.base16().upperCase().encode(this)
}

/**
 * True only for at least one Error followed by a final Completed; a lone Completed or any
 * NewBatchAvailable before it gives false.
 */
private fun List<DownChannelDataSubscriberContext>.isAllErrorsWithLastComplete(): Boolean {
    // Check if list is empty or doesn't end with Complete
    if (isEmpty() || last() !is DownChannelDataSubscriberContext.Completed) return false

    // A view over every element except the trailing Completed, checked without copying.
    val errorsToCheck = subList(0, size - 1)

    // Check if we have any items to check and all are Error events
    return errorsToCheck.isNotEmpty() && errorsToCheck.all { it is DownChannelDataSubscriberContext.Error }
}

private fun getContextsStageState(
    contexts: List<DownChannelDataSubscriberContext>,
    logger: PlainLogger
): StageState {
    var hasError = false
    var hasBatchAvailable = false

    for (context in contexts) {
        // Other context kinds, Completed included, leave both flags untouched.
        when (context) {
            is DownChannelDataSubscriberContext.Error -> hasError = true
            is DownChannelDataSubscriberContext.NewBatchAvailable -> hasBatchAvailable = true
        }
    }

    // Any batch alongside an error counts as partial success rather than failure.
    return when {
        hasError && hasBatchAvailable -> StageState.COMPLETE_WITH_ERROR

        hasError -> StageState.FAILED

        else -> {
            // Reached with no Error and no batch, e.g. a list holding only Completed; it is still
            // reported as COMPLETE.
            if (!hasError && !hasBatchAvailable) {
                logger.info("DeviceDownChannelHandler received a DownChannelDataSubscriberContext.Complete without preceding Error or NewBatchAvailable")
            }
            StageState.COMPLETE
        }
    }
}

/**
 * Reports every subscription history except unfinished ones under the newest trace ID, and returns
 * those so they can be retried on the next call. An empty history returns an empty one at once.
 */
internal suspend fun reportDownChannelEvents(
    notificationHistory: DownChannelNotificationHistory,
    overridingState: StageState? = null,
    downChannelMetricsOrchestrator: DownChannelMetricsOrchestrator<FitnessSyncStage>,
    logger: PlainLogger,
    subscriberTag: String
) : DownChannelNotificationHistory {
    val newNotificationHistory = DownChannelNotificationHistory()
    val allTraceIdHistory = notificationHistory.allTraceIdHistory
    // Identify the last key based on insertion order
    val lastKey = allTraceIdHistory.keys.lastOrNull() ?: return newNotificationHistory
    // Iterate using forEach to get the original from the map
    allTraceIdHistory.forEach { (traceId, subscriptionHistory) ->
        val isLastKey = traceId == lastKey
        // For the newest trace ID, a subscription with no Completed context yet is carried over
        // unreported, since more contexts may still arrive.
        subscriptionHistory.forEach { (subId, contexts) ->
            // If this is the last key, only report metrics if the contexts list is completed
            if (isLastKey && contexts.none { it is DownChannelDataSubscriberContext.Completed }) {
                // add contexts back to be reprocessed in the next process call
                contexts.forEach { context ->
                    newNotificationHistory.addContext(context)
                }
            } else {
                // A non-null overridingState replaces the computed state for every reported
                // subscription.
                val stageState =
                    overridingState ?: getContextsStageState(contexts, logger)
                // Relies on each stored context list being non-empty; first() throws otherwise.
                val context = contexts.first()
                val syncDetails = context.syncDetails
                downChannelMetricsOrchestrator.reportEvent(
                    subId,
                    subscriberTag,
                    traceId,
                    stageState,
                    System.currentTimeMillis(),
                    syncDetails.syncStartTimeMillis,
                    0L
                )
            }
        }
    }
    // Holds only the carried-over contexts; everything else has been reported and is dropped.
    return newNotificationHistory
}

/**
 * Reports a FAILED state to the DownChannelMetricsOrchestrator if the provided DownChannelDataSubsriberContext
 *  contains an SubscriptionId for which all events are an error (except the `Completed` event).
 */
internal suspend fun reportProcessingAllErrorsToMetricsOrchestrator(
    context: DownChannelDataSubscriberContext,
    notificationHistory: DownChannelNotificationHistory,
    downChannelMetricsOrchestrator: DownChannelMetricsOrchestrator<FitnessSyncStage>,
    subscriberTag: String
): Boolean {
    // Contexts without a subscription ID are never reported here.
    val subscriptionId = context.subscriptionId ?: return false

    // A batch means data arrived, so this path never reports a failure for it.
    if (context is DownChannelDataSubscriberContext.NewBatchAvailable) {
        return false
    }

    val traceContexts = notificationHistory.getTraceIdSpecificHistory(context.traceId) ?: return false

    val contextsSharingSubId = traceContexts[subscriptionId]
    // Reports only when every context but a final Completed is an Error.
    if (contextsSharingSubId == null || !contextsSharingSubId.isAllErrorsWithLastComplete()) {
        return false
    }

    downChannelMetricsOrchestrator.reportEvent(
        subscriptionId,
        subscriberTag,
        context.traceId,
        StageState.FAILED,
        System.currentTimeMillis(),
        context.syncDetails.syncStartTimeMillis,
        0L
    )

    // True tells the caller a FAILED event was already sent for this subscription.
    return true
}
