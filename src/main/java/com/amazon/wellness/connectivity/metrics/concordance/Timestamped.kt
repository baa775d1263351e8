/*
 * Pairs a value with the nanosecond time at which it was recorded.
 */
package com.amazon.wellness.connectivity.metrics.concordance

data class Timestamped<T>(val value: T, val timestampNs: Long)
