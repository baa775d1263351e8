package com.amazon.wellness.connectivity.downchannel.localDestination

import com.amazon.wellness.connectivity.fitnessData.DownChannelSubscription

/**
 * Responsible for validating a subscription request.
 */
interface DownChannelSubscriptionValidator {
  /**
   * Checks if the provided subscription is supported.
   *
   * @param subscription The [DownChannelSubscription] which is to be validated.
   */
  suspend fun isSupported(subscription: DownChannelSubscription): Boolean
}
