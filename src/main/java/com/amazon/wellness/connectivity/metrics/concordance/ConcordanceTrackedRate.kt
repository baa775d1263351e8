/*
 * Measures how often one operation-event pair happens while another operation's latest event is a
 * given one. Each time rateOf occurs, the metric event gets a counter of 1.0 or 0.0, so averaging
 * it gives the share of occurrences that happened during happeningWhile. The analytics path
 * records nothing.
 */
package com.amazon.wellness.connectivity.metrics.concordance

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.analytics.Analytics

class ConcordanceTrackedRate (
  val metricName: String,
  override val metricDestinations: Set<MetricDestination> = setOf(MetricDestination.pmet),
  val rateOf: Pair<ConcordanceOperation, ConcordanceEvent>,
  val happeningWhile: Pair<ConcordanceOperation, ConcordanceEvent>,
) : ConcordanceTrackedItem(metricDestinations) {

  override suspend fun record(
      analytics: Analytics,
      operation: ConcordanceOperation,
      event: ConcordanceEvent,
      timestampNs: Long,
      connectionState: MutableConnectionState
  ) {
    // Nothing is recorded to analytics for this metric.
  }

  override fun record(
    metrics: MetricEvent,
    operation: ConcordanceOperation,
    event: ConcordanceEvent,
    timestampNs: Long,
    connectionState: MutableConnectionState
  ) {
    // Only record on rateOf
    if (operation == rateOf.operation && event == rateOf.event) {
      // For example, with happeningWhile set to (ACCESSORY_SESSION, ACTIVE), a latest accessory
      // event of ACTIVE gives 1.0. INACTIVE, or no recorded event, gives 0.0.
      val current = connectionState.latestEventFor(happeningWhile.operation)?.value == happeningWhile.event
      metrics.addCounter(metricName, if (current) 1.0 else 0.0)
    }
  }
}
