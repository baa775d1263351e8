/*
 * Records a counter metric from an accessory metric value. handle converts the value to a Double,
 * then logs it at debug level and passes it with the metric name and destinations to the recorder.
 * A value that is not an integer, float or double is logged as an error and never recorded.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.capabilities.metrics.AccessoryMetric
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.metrics.AccessoryAnalyticsAttributes
import com.amazon.wellness.connectivity.metrics.AccessoryMetricsRecorder

/** Handles counter metrics, recording their numeric value as an accessory counter */
internal class CounterMetricsHandler(val metricName: String) : MetricsHandler {
  override suspend fun handle(
      attributes: AccessoryAnalyticsAttributes,
      metricValue: AccessoryMetric.Value,
      metricsRecorder: AccessoryMetricsRecorder,
      logger: Logger,
      destinations: Set<AccessoryMetric.Destination>
  ) {
    // The checks run in order and the first match wins, so integer 5 becomes 5.0 and float 1.5f
    // becomes 1.5. The return inside else exits handle itself, not just the when.
    val value =
        when {
          metricValue.isInteger -> metricValue.integer.toDouble()
          metricValue.isFloat -> metricValue.float.toDouble()
          metricValue.isDouble -> metricValue.double
          else -> {
            logger.error(
                "ConnectivityListener",
                "Ignoring counter metric $metricName missing numeric value $metricValue from ${attributes.accessoryName}")
            return
          }
        }

    logger.debug(
        "ConnectivityListener",
        "Recording accessory counter for metric $metricName of $value with timestamp ${attributes.timestamp} " +
            "from ${attributes.accessoryName} running firmware version ${attributes.accessoryFirmwareVersion}")

    // The !! throws NullPointerException when accessoryType is null. That happens after the debug
    // log, so nothing is recorded.
    metricsRecorder.recordAccessoryCounter(
        attributes,
        attributes.accessoryType!!,
        metricName,
        value,
        destinations,
    )
  }
}
