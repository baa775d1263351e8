/*
 * Describes why a subscription failed and whether it may be retried.
 */
package com.amazon.wellness.connectivity.fitnessData

data class SubscriptionError(
    val retryable: Boolean,
    val errorType: SubscriptionErrorType?,
    val errorMessage: String?
)
