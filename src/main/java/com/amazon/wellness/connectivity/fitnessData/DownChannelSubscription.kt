package com.amazon.wellness.connectivity.fitnessData

/**
 * A [Subscription] received on the down channel, typed by its [SubscriptionDataFormat].
 */
sealed class DownChannelSubscription(
    override val subscriptionId: String?,
    override val dataFormat: SubscriptionDataFormat?
) : Subscription(subscriptionId, dataFormat) {
    /**
     * Subscription whose query id and versions are stored procedure values.
     */
    data class StoredProcedureSubscription(
        override val subscriptionId: String?,
        override val dataFormat: SubscriptionDataFormat?,
        val queryId: StoredProcedureQueryId?,
        val queryIdVersion: StoredProcedureQueryIdVersion?,
        val dataFormatVersion: StoredProcedurePayloadVersion?
    ) : DownChannelSubscription(subscriptionId, dataFormat)

    /**
     * Subscription typed for the protobuf format, mirroring the stored procedure variant. Its
     * query id, query id version and payload version use the protobuf types, so a subscription
     * cannot pair a protobuf query id with stored procedure versions. Every field is nullable, so
     * the query id and versions can be absent.
     */
    data class ProtobufSubscription(
        override val subscriptionId: String?,
        override val dataFormat: SubscriptionDataFormat?,
        val queryId: ProtobufQueryId?,
        val queryIdVersion: ProtobufQueryIdVersion?,
        val dataFormatVersion: ProtobufPayloadVersion?
    ) : DownChannelSubscription(subscriptionId, dataFormat)

    /**
     * Subscription with the [SubscriptionDataFormat.Unknown] data format and no query id or versions.
     */
    data class Unknown(
        override val subscriptionId: String?,
    ) : DownChannelSubscription(subscriptionId, SubscriptionDataFormat.Unknown)
}
