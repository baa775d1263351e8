package com.amazon.wellness.connectivity.fitnessData

/**
 * Data subscription info
 *
 * @param subscriptionId ID of the subscription
 * @param dataFormat format the data is subscribed to
 */
open class Subscription(
    open val subscriptionId: String?,
    open val dataFormat: SubscriptionDataFormat?
)
