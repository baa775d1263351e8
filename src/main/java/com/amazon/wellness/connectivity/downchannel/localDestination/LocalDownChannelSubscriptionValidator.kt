/*
 * Decides whether a downchannel subscription can be served locally. It accepts only
 * stored-procedure subscriptions whose data format matches the JSON value and whose query id is
 * one of the supported domain keys.
 */
package com.amazon.wellness.connectivity.downchannel.localDestination

import com.amazon.wellness.connectivity.downchannel.domain.SupportedDomainsProvider
import com.amazon.wellness.connectivity.fitnessData.DownChannelSubscription
import com.amazon.wellness.connectivity.fitnessData.SubscriptionDataFormat

/**
 * Local downchannel subscription validator
 */
class LocalDownChannelSubscriptionValidator(
    val supportedDomainProvider: SupportedDomainsProvider = DefaultSupportedLocalDownChannelDomainProvider
) : DownChannelSubscriptionValidator {
    /**
     * @param subscription that holds metadata needed to subscribe to downchannel domain
     */
    override suspend fun isSupported(subscription: DownChannelSubscription): Boolean {
        return when {
            subscription !is DownChannelSubscription.StoredProcedureSubscription -> false
            // A null data format does not equal the JSON value, so it is rejected here.
            !(subscription.dataFormat?.value == SubscriptionDataFormat.Json.value) -> false
            // The supported domains are fetched again on each call, and only their keys are
            // compared.
            subscription.queryId?.value !in
                supportedDomainProvider.getSupportedDomains().map { it.key } -> false
            else -> true
        }
    }
}
