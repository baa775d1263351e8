package com.amazon.wellness.connectivity.metrics

// The data reported by ProcessExitReporter.
object ProcessExitReporterMetrics {

  /**
   * Service name passed to ServiceMetrics when the reporter's metrics wrapper is built.
   */
  const val SERVICE_NAME = "ProcessExitReporter"

  object MethodName {
    /**
     * Method name for the metric event that carries the last exit reason counters.
     */
    const val LAST_PROCESS_EXIT_REASON = "LastProcessExitReason"
  }

  // String attribute holding the description of the last process exit.
  const val DESCRIPTION = "Description"
}
