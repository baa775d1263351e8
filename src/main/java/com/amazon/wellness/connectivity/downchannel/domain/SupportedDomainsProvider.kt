package com.amazon.wellness.connectivity.downchannel.domain

/**
 * Responsible for providing a list of domains that are supported by the down channel system.
 */
interface SupportedDomainsProvider {
  /**
   * Returns the supported domains.
   *
   * @return An iterable collection of supported domains.
   */
  suspend fun getSupportedDomains(): Iterable<SupportedDomain>
}
