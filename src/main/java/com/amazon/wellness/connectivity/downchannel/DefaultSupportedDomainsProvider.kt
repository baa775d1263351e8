package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.downchannel.domain.SupportedDomain
import com.amazon.wellness.connectivity.downchannel.domain.SupportedDomainsProvider
import com.amazon.wellness.connectivity.downchannel.domain.SupportedDownChannelDomainConstants

/**
 * A default implementation of [SupportedDomainsProvider] which provides a hard-coded list of domains which we support
 * for Down Channel syncing.
 */
object DefaultSupportedDomainsProvider : SupportedDomainsProvider {
    /**
     * Domains outside this set are not synced over the down channel. A set keeps entries distinct,
     * so listing the same constant twice has no effect.
     */
    override suspend fun getSupportedDomains(): Iterable<SupportedDomain> = setOf(
        SupportedDownChannelDomainConstants.supportedActivityDomain,
        SupportedDownChannelDomainConstants.supportedSleepDomain
    )
}
