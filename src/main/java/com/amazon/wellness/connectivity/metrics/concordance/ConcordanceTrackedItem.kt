/*
 * Base for metrics computed from concordance events. Each item records either to analytics or to a
 * metric event, given the operation, event, timestamp in nanoseconds and the mutable connection
 * state. Because the class is sealed, its subclasses form a closed set.
 */
package com.amazon.wellness.connectivity.metrics.concordance

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.analytics.Analytics

/**
 * By default, the destinations are pmet alone. Subclasses may override this property.
 */
sealed class ConcordanceTrackedItem(open val metricDestinations: Set<MetricDestination> = setOf(MetricDestination.pmet)) {
  /**
   * Records newly computed metrics with provided contextual data.
   */
  internal abstract suspend fun record(analytics: Analytics,
                              operation: ConcordanceOperation,
                              event: ConcordanceEvent,
                              timestampNs: Long,
                              connectionState: MutableConnectionState)
  /**
   * Records newly computed metrics with provided contextual data.
   */
  internal abstract fun record(metrics: MetricEvent,
                      operation: ConcordanceOperation,
                      event: ConcordanceEvent,
                      timestampNs: Long,
                      connectionState: MutableConnectionState)

}
