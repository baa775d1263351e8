/*
 * Reports why the app's process last ended, as a single metric event, using the Android
 * ActivityManager's historical process exit records. The primary constructor takes its
 * collaborators directly, and the secondary one derives them from an Application.
 * reportLastProcessExitReason reads the latest exit record and maps its reason code to a metric
 * name. It then sets one counter for every known name: 1.0 for the matching name and 0.0 for the
 * rest, so each event carries the same set of counters.
 */
package com.amazon.wellness.connectivity.metrics

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics

// Tag of the scoped logger.
private const val PROCESS_EXIT_REPORTER_LOG_TAG = "ProcessExitReporter"

class ProcessExitReporter(
  private val activityManager: ActivityManager,
  private val coreMetrics: Metrics,
  private val logger: ScopedLogger,
) {

  /**
   * Gets the ActivityManager from the application's system services and scopes the logger under
   * this reporter's tag.
   */
  constructor(
    application: Application,
    coreMetrics: Metrics,
    logger: Logger,
  ) : this(
    application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager,
    coreMetrics,
    ScopedLogger(logger, PROCESS_EXIT_REPORTER_LOG_TAG, ""),
  )

  companion object ProcessExitReasons {
    const val NO_REASON_DESCRIPTION = "NoReasonDescription"
    const val NO_REASON_NAME = "NoReasonName"
    const val NO_LAST_PROCESS_EXIT_REASON_PROVIDED = "NoLastProcessExitReasonProvided"

    // Metric names for the ApplicationExitInfo reason codes.
    @VisibleForTesting
    internal val androidProcessExitReasons =
      mapOf(
        ApplicationExitInfo.REASON_UNKNOWN to "ReasonUnknown",
        ApplicationExitInfo.REASON_EXIT_SELF to "ReasonExitSelf",
        ApplicationExitInfo.REASON_SIGNALED to "ReasonSignaled",
        ApplicationExitInfo.REASON_LOW_MEMORY to "ReasonLowMemory",
        ApplicationExitInfo.REASON_CRASH to "ReasonCrash",
        ApplicationExitInfo.REASON_CRASH_NATIVE to "ReasonCrashNative",
        ApplicationExitInfo.REASON_ANR to "ReasonAnr",
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE to "ReasonInitializationFailure",
        ApplicationExitInfo.REASON_PERMISSION_CHANGE to "ReasonPermissionChange",
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE to "ReasonExcessiveResourceUsage",
        ApplicationExitInfo.REASON_USER_REQUESTED to "ReasonUserRequested",
        ApplicationExitInfo.REASON_USER_STOPPED to "ReasonUserStopped",
        ApplicationExitInfo.REASON_DEPENDENCY_DIED to "ReasonDependencyDied",
        ApplicationExitInfo.REASON_OTHER to "ReasonOther",
        ApplicationExitInfo.REASON_FREEZER to "ReasonFreezer",
      )

    private val axleProcessExitReasonNames =
      setOf(
        NO_REASON_NAME,
        NO_LAST_PROCESS_EXIT_REASON_PROVIDED,
      )

    // Every counter name emitted per event: the fifteen platform reason names, then the two
    // fallback names.
    @VisibleForTesting
    internal val allProcessExitReasonNames = androidProcessExitReasons.values + axleProcessExitReasonNames
  }

  private val metrics = ServiceMetrics(coreMetrics, ProcessExitReporterMetrics.SERVICE_NAME)

  /**
   * Lint's API-level check is suppressed for the exit-info calls below.
   */
  @SuppressLint("NewApi")
  internal fun reportLastProcessExitReason() {
    val serviceMetrics = metrics.metrics
    val event =
      serviceMetrics.createMetricEvent(
        metrics.serviceName,
        ProcessExitReporterMetrics.MethodName.LAST_PROCESS_EXIT_REASON,
      )
    try {
      // Reverse chronological order; only the most recent exit is requested.
      val lastReasons = activityManager.getHistoricalProcessExitReasons(null, 0, 1)
      if (lastReasons.isNotEmpty()) {
        val lastReasonToReport = lastReasons[0]
        // A reason code with no entry in the map is counted under NoReasonName, which is also in
        // the emitted name list.
        val lastReasonName =
          androidProcessExitReasons[lastReasonToReport.reason] ?: NO_REASON_NAME
        // The platform may give no description, so a fixed placeholder stands in.
        val lastReasonDescription = lastReasonToReport.description ?: NO_REASON_DESCRIPTION
        logger.info("last process exit reason = $lastReasonName, $lastReasonDescription")
        // The names are distinct, so exactly one counter gets 1.0; for example, an ANR exit sets
        // ReasonAnr to 1.0 and the other sixteen to 0.0.
        allProcessExitReasonNames.forEach { reasonName ->
          if (reasonName == lastReasonName) {
            event.addCounter(reasonName, 1.0)
            // The description is attached only together with the matching counter, so it is added
            // once per event.
            event.addString(ProcessExitReporterMetrics.DESCRIPTION, lastReasonDescription)
          } else {
            event.addCounter(reasonName, 0.0)
          }
        }
      } else {
        logger.info("OS did not provide a last process exit reason")
        // With no exit record, only NoLastProcessExitReasonProvided is set to 1.0.
        allProcessExitReasonNames.forEach { reasonName ->
          val counterValue = if (reasonName == NO_LAST_PROCESS_EXIT_REASON_PROVIDED) 1.0 else 0.0
          event.addCounter(reasonName, counterValue)
        }
      }
    } finally {
      // Because this runs in finally, the event is recorded even if the lookup throws. In that
      // case it holds only the counters added before the failure, and the exception still
      // propagates.
      serviceMetrics.recordMetric(event, null)
    }
  }
}
