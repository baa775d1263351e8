/*
 * Holds the names used for the ingestion handler's metrics. `Method` builds event names, and
 * `Counter` and `Metadata` hold counter and field names. The handler calls `reportableName()` but
 * writes counter and tag names as literals with the same values.
 */
package com.amazon.wellness.connectivity.downchannel

object HttpIngestionServiceFitnessDataHandlerMetrics {

    const val SERVICE_NAME = "HttpDownChannelResponseHandler"

    enum class Method(private val methodName: String) {

        ON_NEXT("OnNext"),
        ON_COMPLETE("OnComplete"),
        REGISTER("Register"),
        DEREGISTER("DeRegister");

        /**
         * Builds the event name from the service prefix; for example, DEREGISTER gives
         * "HttpDownChannelResponseHandler.DeRegister".
         */
        fun reportableName(): String = "$SERVICE_NAME.$methodName"
    }

    /**
     * These values match the literal strings the handler passes to `recordCounter`, so changing
     * one here does not change what is emitted.
     */
    object Counter {
        const val DELETE_PERSON_DATA_SUCCESS = "DeletePersonDataSuccess"
        const val SUBSCRIPTION_COUNT = "SubscriptionCount"
        const val SUCCESSFUL_SUBSCRIPTION_COUNT = "SuccessfulSubscriptionCount"
        const val FAILED_SUBSCRIPTION_COUNT = "FailedSubscriptionCount"
        const val INVALID_DOWN_CHANNEL_SUBSCRIPTION = "InvalidDownChannelSubscription"
        const val INVALID_DOWN_CHANNEL_SUBSCRIBER = "InvalidDownChannelSubscriber"
        const val PERSIST_SUBSCRIPTION_SUCCESS = "PersistSubscriptionSuccess"
        const val EMPTY_DOWN_CHANNEL_PAYLOAD = "EmptyDownChannelPayload"
        const val UNREGISTERED_SUBSCRIPTION_IN_PAYLOAD = "UnregisteredSubscriptionInPayload"
        const val UNKNOWN_SUBSCRIPTION_PAYLOAD_FORMAT = "UnknownSubscriptionPayloadFormat"
    }

    object Metadata {
        const val SUBSCRIBER_TAG = "SubscriberTag"
    }
}
