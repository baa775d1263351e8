package com.amazon.wellness.connectivity.downchannel.domain

/**
 * Represents a supported domain.
 * @property key The key that identifies the domain.
 * @property ordinal The value that is used for indexing RCD transmissions,
 * limited to 0-119.
 */
data class SupportedDomain(
  val key: String,
  val ordinal: Byte
) {
  /**
   * Byte allows -128..127, so both bounds are checked; with MAX_DOMAIN_COUNT at 120 the valid
   * range is 0..119.
   */
  init {
    require(ordinal >= 0) { "Supported domains must have a non-negative ordinal" }
    require(ordinal < MAX_DOMAIN_COUNT) {
      "Supported domain ordinals must not exceed ${MAX_DOMAIN_COUNT - 1}"
    }
  }
}
