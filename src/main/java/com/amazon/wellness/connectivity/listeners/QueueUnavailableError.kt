/*
 * Unchecked exception with a fixed message, raised when the DiagnosticsData queue is unavailable.
 */
package com.amazon.wellness.connectivity.listeners

internal class QueueUnavailableError :
    RuntimeException("The DiagnosticsData queue is not available.")
