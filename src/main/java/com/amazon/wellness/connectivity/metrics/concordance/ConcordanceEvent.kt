/*
 * Lists the lifecycle states a concordance operation can report, each paired with the string form
 * that callers send.
 */
package com.amazon.wellness.connectivity.metrics.concordance

enum class ConcordanceEvent(val rawValue: String) {
  INITIALIZING("Initializing"),
  ACTIVE("Active"),
  COMPLETE("Complete"),
  INACTIVE("Inactive"),
  ERROR("Error"),
  UNSUPPORTED("Unsupported"),
  USER_CONFIGURING("UserConfiguring");

  companion object {
    private val reverseMap = values().associateBy { it.rawValue }
    /**
     * The lookup is exact and case-sensitive, and any unknown string gives null.
     */
    fun from(findValue: String): ConcordanceEvent? = reverseMap[findValue]
  }
}
