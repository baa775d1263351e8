/*
 * Chooses where a tracker reports: pmet via MetricEvent, pinpoint via Analytics.
 */
package com.amazon.wellness.connectivity.metrics.concordance

enum class MetricDestination {
    pmet,
    pinpoint
}
