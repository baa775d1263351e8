/*
 * Groups one response's trace id, continuation token, and successful and failed subscriptions.
 */
package com.amazon.wellness.connectivity.fitnessData

data class SubscriptionResults(
    val traceId: String?,
    val continuationToken: ByteArray?,
    val data: List<SubscriptionSuccess>?,
    val failedSubscriptions: List<SubscriptionFailure>?
)
