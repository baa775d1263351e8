package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.downchannel.storage.SyncDetails
import com.amazon.wellness.connectivity.fitnessData.SubscriptionError
import com.amazon.wellness.connectivity.fitnessData.SubscriptionResultType

/**
 * Subscriber context is used to communicate the state of a sync, identified by its traceId.
 */
sealed class DownChannelDataSubscriberContext(
    val traceId: String,
    val personId: String,
    val subscriptionId: String?,
    val syncDetails: SyncDetails,
) {
    // A new batch of data is available for the subscription.
    class NewBatchAvailable(
        traceId: String,
        personId: String,
        subscriptionId: String?,
        syncDetails: SyncDetails
    ) : DownChannelDataSubscriberContext(traceId, personId, subscriptionId, syncDetails)

    // The sync failed with the given result type and error.
    class Error(
        traceId: String,
        personId: String,
        subscriptionId: String,
        syncDetails: SyncDetails,
        val subscriptionResultType: SubscriptionResultType,
        val subscriptionError: SubscriptionError
    ) : DownChannelDataSubscriberContext(traceId, personId, subscriptionId, syncDetails)

    /**
     * The sync for the subscription has completed.
     */
    class Completed(
        traceId: String,
        personId: String,
        subscriptionId: String,
        syncDetails: SyncDetails
    ) : DownChannelDataSubscriberContext(traceId, personId, subscriptionId, syncDetails)
}
