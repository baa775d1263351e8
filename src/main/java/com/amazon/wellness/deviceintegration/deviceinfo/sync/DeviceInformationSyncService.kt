/*
 * Runs one device information sync for each scheduled job on a dedicated single-thread coroutine
 * dispatcher. The sync is wrapped in metrics: a success or error counter, a timer in milliseconds,
 * and a final record call. onStartJob launches the work and returns at once, so the job stays
 * active until the coroutine calls jobFinished. Exceptions are logged by category, and the job is
 * never asked to retry.
 */
package com.amazon.wellness.deviceintegration.deviceinfo.sync

import android.app.job.JobParameters
import android.os.SystemClock

import com.amazon.wellness.deviceintegration.deviceinfo.DeviceInformationClientException
import com.amazon.wellness.deviceintegration.store.DeviceInformationStoreException
import com.amazon.wellness.platform.coroutines.ScopedJobService
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

/**
 * Background service running on Android JobScheduler framework that synchronizes device information
 * from DIS service.
 *
 * Initiates device information sync through instance of [DeviceInformationSyncTask] when
 * [onStartJob] is called.
 */
class DeviceInformationSyncService : ScopedJobService(deviceInformationSyncContext) {

  override fun onStartJob(jobParams: JobParameters): Boolean {
    AxleLog.debug(TAG, "Device information sync service running")
    val serviceMetrics: ServiceMetrics = createServiceMetrics(applicationContext, TAG)

    // Runs on the dedicated sync thread, not on the main thread that calls onStartJob.
    launch(deviceInformationSyncContext) {
      try {
        val metrics = serviceMetrics.metrics
        val metricEvent = metrics.createMetricEvent(serviceMetrics.serviceName, Metrics.METHOD_SYNC_DEVICES)
        try {
          val startTime = SystemClock.elapsedRealtimeNanos()
          try {
            // Records success, or the failure's exception type, before rethrowing
            var errorCounter: String? = null
            try {
              DeviceInformationSyncTask(applicationContext).syncDevices()
            } catch (t: Throwable) {
              // For example, an IOException yields the counters "Error.IOException" and
              // "SuccessRate.Error.IOException", alongside SuccessRate 0.0.
              errorCounter = "Error." + t.javaClass.simpleName
              throw t
            } finally {
              if (errorCounter == null) {
                metricEvent.addCounter("SuccessRate", 1.0)
              } else {
                metricEvent.addCounter("SuccessRate", 0.0)
                metricEvent.addCounter(errorCounter, 1.0)
                metricEvent.addCounter("SuccessRate.$errorCounter", 1.0)
              }
            }
          } finally {
            // Nanoseconds are divided by 1,000,000, the number of nanoseconds in a millisecond, so
            // 2,500,000 ns is recorded as 2.5.
            metricEvent.addTimer(
              "Time",
              (SystemClock.elapsedRealtimeNanos() - startTime).toDouble() /
                TimeUnit.NANOSECONDS.convert(1L, TimeUnit.MILLISECONDS)
            )
          }
        } finally {
          // The event is recorded even when the sync throws, before the outer catch logs the
          // error.
          metrics.recordMetric(metricEvent, null)
        }
      } catch (ex: DeviceInformationClientException) {
        AxleLog.error(TAG, "Sync job failed because of DIS client error", ex)
      } catch (ex: DeviceInformationStoreException) {
        AxleLog.error(TAG, "Sync job failed because of DeviceInformationStore error", ex)
      } catch (ex: Exception) {
        AxleLog.error(TAG, "Sync job failed because of unknown error", ex)
      } finally {
        // Called in every outcome so the system learns the work has ended; false means no retry.
        jobFinished(jobParams, NO_RETRY_REQUIRED)
      }
    }
    // True tells the system the work continues asynchronously until jobFinished is called.
    return true
  }

  /**
   * If the system stops the job early, it is not rescheduled.
   */
  override fun onStopJob(jobParams: JobParameters) = NO_RETRY_REQUIRED

  companion object {
    private const val TAG = "DeviceInformationSyncService"
    private const val NO_RETRY_REQUIRED = false
  }

  private object Metrics {
    const val METHOD_SYNC_DEVICES = "DeviceInformationSyncTask.syncDevices"
  }
}
