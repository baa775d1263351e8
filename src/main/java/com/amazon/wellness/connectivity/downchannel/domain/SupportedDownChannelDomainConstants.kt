/*
 * Fixes each domain's key and its RCD index ordinal. SupportedDomain's init checks the 0-119 range
 * when this object loads.
 */
package com.amazon.wellness.connectivity.downchannel.domain

/**
 * Constants for supported down channel domains.
 */
object SupportedDownChannelDomainConstants {
  // Domains
  private const val activityDomainKey = "Activity"
  private const val sleepDomainKey = "Sleep"
  private const val syncScheduleDomainKey = "SyncSchedule"

  // Supported domains
  val supportedActivityDomain = SupportedDomain(activityDomainKey, 0)
  /**
   * The ordinals are 0, 1 and 2, and no two domains share one.
   */
  val supportedSleepDomain = SupportedDomain(sleepDomainKey, 1)
  val supportedSyncScheduleDomain = SupportedDomain(syncScheduleDomainKey, 2)
}
