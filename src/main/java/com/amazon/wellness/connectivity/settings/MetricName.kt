/*
 * Holds the metric name "Timeout"; as a const it is inlined into callers.
 */
package com.amazon.wellness.connectivity.settings

object MetricName {
  const val TIMEOUT = "Timeout"
}
