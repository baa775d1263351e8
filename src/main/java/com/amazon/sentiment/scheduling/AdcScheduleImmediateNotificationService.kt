/*
 * Runs a JobScheduler job that pushes the latest auto duty-cycle schedule to the accessory as soon
 * as the job is scheduled. Callers start it through processImmediateNotification, which schedules
 * a non-persisted job with a zero override deadline and a 60-second exponential backoff, then
 * records whether scheduling succeeded. When the job starts, onCreate has already fetched the
 * shared notifier. onStartJob then hands the notification to a coroutine that reports any failure
 * as a metric and finishes the job. It asks for a retry only when notifying a connected accessory
 * failed or the queue is full or closed.
 */
package com.amazon.sentiment.scheduling

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

import com.amazon.sentiment.ScheduledJobException
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.metrics.AdcScheduleFrequencyToggleMetrics
import com.amazon.sentiment.scheduling.AdcScheduleNotifier.NotificationResult.FailureReason.NOTIFICATION_FAILED_FOR_CONNECTED_ACCESSORY
import com.amazon.sentiment.scheduling.AdcScheduleNotifier.NotificationResult.FailureReason.QUEUE_IS_FULL_OR_CLOSED
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch

import java.util.concurrent.TimeUnit

/**
 * A JobService which is associated with ADC Notifier run as soon as it is scheduled due to the override deadline is
 * passed as 0.
 */
class AdcScheduleImmediateNotificationService : JobService() {

    /**
     * Set in onCreate, which the system calls before onStartJob, so the coroutine can use it
     * without an initialization check.
     */
    private lateinit var adcScheduleNotifier: AdcScheduleNotifier

    override fun onCreate() {
        super.onCreate()
        Logger.d(TAG, "Setting up job for adc schedule immediate notification")
        adcScheduleNotifier = AdcScheduleNotifier.getInstance(applicationContext)

    }

    override fun onDestroy() {
        Logger.d(TAG, "Closing job for adc schedule immediate notification")
        super.onDestroy()
    }

    override fun onStartJob(params: JobParameters): Boolean {
        Logger.d(TAG, "Starting job for adc schedule immediate notification")
        // The coroutine is not tied to the service, so onStopJob does not cancel it and it still
        // calls jobFinished when the notifier returns.
        GlobalScope.launch {
            val notificationResult = adcScheduleNotifier.notifyAccessoryOfScheduleMessage()
            reportMetricsIfFailed(notificationResult)
            // if notification failed for a connected accessory or the queue is full or closed, retry.
            val shouldRetryInsteadOfAck =
                notificationResult == AdcScheduleNotifier.NotificationResult.Failure(NOTIFICATION_FAILED_FOR_CONNECTED_ACCESSORY) ||
                        notificationResult == AdcScheduleNotifier.NotificationResult.Failure(QUEUE_IS_FULL_OR_CLOSED)
            // Passing true reschedules the job with the exponential backoff, about 60 s, then 120
            // s, then 240 s. Any other result, including success or another failure reason, ends
            // the job.
            jobFinished(params, shouldRetryInsteadOfAck)
        }
        // Returning true tells JobScheduler the work is still running until the launched
        // coroutine calls jobFinished.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Logger.d(TAG, "Stopping job for adc schedule immediate notification")
        // Returning false tells JobScheduler not to reschedule a job that the system stopped
        // early.
        return false
    }

    /**
     * Only failures are reported, using the reason's enum name lowercased, so
     * QUEUE_IS_FULL_OR_CLOSED becomes queue_is_full_or_closed.
     */
    private fun reportMetricsIfFailed(notificationResult: AdcScheduleNotifier.NotificationResult) {
        if (notificationResult is AdcScheduleNotifier.NotificationResult.Failure) {
            AdcScheduleFrequencyToggleMetrics.getInstance(applicationContext)
                .onSetFrequencyFailed(notificationResult.reason.name.lowercase())
        }
    }


    companion object {

        /**
         * The ID is fixed, so scheduling again while a job is pending replaces that job rather
         * than adding a second one.
         */
        private const val JOB_ID: Int = 436001

        private const val TAG = "AdcSchedImmedNotif"

        /**
         * Starting delay for the first retry when jobFinished asks for one.
         */
        private val initialBackoffMillis = TimeUnit.SECONDS.toMillis(60)

        @Throws(ScheduledJobException::class)
        fun processImmediateNotification(context: Context) {
            Logger.d(TAG, "Scheduling adc schedule immediate notification job with job id $JOB_ID")
            val jobService = ComponentName(context, AdcScheduleImmediateNotificationService::class.java)
            val jobInfoBuilder = JobInfo.Builder(JOB_ID, jobService).apply {
                setOverrideDeadline(0) // Prioritize running the job and invoke the `onStartJob` callback immediately
                setPersisted(false) // Job should not persist across device reboots
                setBackoffCriteria(
                    initialBackoffMillis,
                    JobInfo.BACKOFF_POLICY_EXPONENTIAL
                )
            }.build()

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // After the job is completed, it is automatically removed from the job schedule
            // Current implementation doesn't monitor or store the status of the job.
            val jobScheduleResponse: Int = jobScheduler.schedule(jobInfoBuilder)

            // Both branches record the same metric name and tell the outcomes apart only as a
            // success or a failure.
            if (jobScheduleResponse == JobScheduler.RESULT_SUCCESS) {
                Logger.d(TAG, "Scheduled adc schedule immediate notification job successfully.")
                Metrics.recordSuccess(
                    MetricMethod.ACCESSORY_SYNC,
                    MetricFailureName.AUTO_DUTY_CYCLE_NOTIFICATION_SERVICE_STARTED
                )
            } else {
                Logger.e(
                    TAG,
                    "Failed to start adc schedule immediate notification job to notify accessory of latest auto duty-cycle schedules."
                )
                Metrics.recordFailure(
                    MetricMethod.ACCESSORY_SYNC,
                    MetricFailureName.AUTO_DUTY_CYCLE_NOTIFICATION_SERVICE_STARTED
                )
            }
        }
    }

}
