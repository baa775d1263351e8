/*
 * Models successful subscription results as a closed hierarchy with one nested class per payload
 * format, each deciding what dataFormat reaches Subscription.
 */
package com.amazon.wellness.connectivity.fitnessData

/**
 * The private constructor means only the nested classes can extend this type.
 */
sealed class SubscriptionSuccess private constructor(
    override val subscriptionId: String?,
    override val dataFormat: SubscriptionDataFormat?,
    open val payload: Map<String, String>?
) : Subscription(subscriptionId, dataFormat) {
    /**
     * dataFormat is fixed to Rcd here, so only id and payload vary.
     */
    data class Rcd(
        override val subscriptionId: String?,
        override val payload: Map<String, String>?
    ) : SubscriptionSuccess(subscriptionId, SubscriptionDataFormat.Rcd, payload)

    /**
     * dataFormat is fixed to Json here.
     */
    data class Json(
        override val subscriptionId: String?,
        override val payload: Map<String, String>?
    ) : SubscriptionSuccess(subscriptionId, SubscriptionDataFormat.Json, payload)

    /**
     * Unlike the other cases, the caller supplies dataFormat, so it may hold any format or null.
     */
    data class Unknown(
        override val subscriptionId: String?,
        override val dataFormat: SubscriptionDataFormat?,
        override val payload: Map<String, String>?
    ) : SubscriptionSuccess(subscriptionId, dataFormat, payload)
}
