/*
 * Carries one failed subscription's id, format, outcome type and error detail.
 */
package com.amazon.wellness.connectivity.fitnessData

data class SubscriptionFailure(
    override val subscriptionId: String?,
    override val dataFormat: SubscriptionDataFormat?,
    val resultType: SubscriptionResultType?,
    val subscriptionError: SubscriptionError?
) : Subscription(subscriptionId, dataFormat) {
    init {
        // A null resultType passes this check; only Success is rejected, with
        // IllegalArgumentException at construction.
        require(resultType != SubscriptionResultType.Success) {
            "SubscriptionFailure cannot have a resultType of Success"
        }
    }
}
