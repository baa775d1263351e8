/*
 * Runtime error with a fixed message, signaling that the firmware metrics queue is unavailable.
 */
package com.amazon.wellness.connectivity.telemetry.operational

internal class FirmwareMetricsQueueUnavailableError :
    RuntimeException("The FirmwareMetricsQueue Queue is not available.")
