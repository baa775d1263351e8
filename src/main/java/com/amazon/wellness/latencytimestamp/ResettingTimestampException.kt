/*
 * Unchecked exception whose message names the key whose timestamp was being reset.
 */
package com.amazon.wellness.latencytimestamp

class ResettingTimestampException(key: LatencyTimestampKey)
  : RuntimeException("$key: Resetting a latency timestamp is not allowed. ")
