package com.amazon.wellness.connectivity.downchannel

import java.util.ArrayList
import java.util.LinkedHashMap

class DownChannelNotificationHistory {

    /**
     * Keyed by traceId, then subscriptionId, with contexts kept in arrival order; both map levels
     * keep insertion order.
     */
    private val traceIdToSubscriptionContexts: LinkedHashMap<String, LinkedHashMap<String, MutableList<DownChannelDataSubscriberContext>>> =
        LinkedHashMap()

    fun addContext(context: DownChannelDataSubscriberContext) {
        // A context without a subscriptionId cannot be keyed, so it is not kept.
        val subscriptionId = context.subscriptionId ?: return

        val traceId = context.traceId
        val subscriptionIdToSubscriberContexts = traceIdToSubscriptionContexts[traceId] ?: LinkedHashMap()
        val dataSubcriberContexts = subscriptionIdToSubscriberContexts[subscriptionId] ?: ArrayList()

        dataSubcriberContexts.add(context)

        subscriptionIdToSubscriberContexts[subscriptionId] = dataSubcriberContexts
        // Putting both maps back is needed when either was freshly created; for existing entries
        // it is a no-op.
        traceIdToSubscriptionContexts[traceId] = subscriptionIdToSubscriberContexts
     }

    fun getAllTraceIdHistory(): Map<String, Map<String, List<DownChannelDataSubscriberContext>>> {
        // Returns the live internal map, not a copy, so later adds and removes show through it.
        return traceIdToSubscriptionContexts
    }

    fun getTraceIdSpecificHistory(traceId: String): Map<String, List<DownChannelDataSubscriberContext>>? {
        return traceIdToSubscriptionContexts[traceId]
    }

    fun remove(traceId: String, subscriptionId: String) {
        // User is done consuming this subscription. Remove subscription from the map
        val subscriptionIdToSubscriberContexts = traceIdToSubscriptionContexts[traceId]
        subscriptionIdToSubscriberContexts?.remove(subscriptionId)
        // Were all the subscriptions removed for this traceId? If so remove the entry.
        if (subscriptionIdToSubscriberContexts?.isEmpty() == true) {
            traceIdToSubscriptionContexts.remove(traceId)
        }
    }

    /**
     * Removes every subscription's history for the trace at once.
     */
    fun remove(traceId: String) {
        traceIdToSubscriptionContexts.remove(traceId)
    }
}
