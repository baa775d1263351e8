/*
 * Reports only the sync-schedule domain as supported locally. The activity and sleep domains are
 * not offered.
 */
package com.amazon.wellness.connectivity.downchannel.localDestination

import com.amazon.wellness.connectivity.downchannel.domain.SupportedDomain
import com.amazon.wellness.connectivity.downchannel.domain.SupportedDomainsProvider
import com.amazon.wellness.connectivity.downchannel.domain.SupportedDownChannelDomainConstants

/**
 * Default implementation of [SupportedDomainsProvider] that returns the supported domains.
 */
object DefaultSupportedLocalDownChannelDomainProvider : SupportedDomainsProvider {
  override suspend fun getSupportedDomains(): Iterable<SupportedDomain> {
    // Each call builds a new one-element set holding the domain with ordinal 2.
    return setOf(SupportedDownChannelDomainConstants.supportedSyncScheduleDomain)
  }
}
