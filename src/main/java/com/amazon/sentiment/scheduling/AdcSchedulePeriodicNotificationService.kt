/*
 * Runs a daily background job that tells an accessory that updated ADC schedules are available.
 * schedulePeriodicExecution registers the job with the system JobScheduler. The system then
 * creates the service, where onCreate fetches the shared AdcScheduleNotifier, and calls onStartJob
 * once per period. The lateinit notifier relies on Android calling onCreate before onStartJob.
 */
package com.amazon.sentiment.scheduling

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch

import java.util.concurrent.TimeUnit

/**
 * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used as the periodic interval.
 */
private val JOB_PERIOD_MILLISECONDS = TimeUnit.DAYS.toMillis(1)

/**
 * A JobService used to periodically notify an accessory that updated ADC
 * schedules are available.
 */
class AdcSchedulePeriodicNotificationService : JobService() {
    private lateinit var adcScheduleNotifier: AdcScheduleNotifier

    override fun onCreate() {
        Logger.d("AdcSchedPeriodicNotif", "Setting up Job for schedule periodic notification")
        super.onCreate()
        adcScheduleNotifier = AdcScheduleNotifier.getInstance(applicationContext)
    }

    override fun onDestroy() {
        Logger.d("AdcSchedPeriodicNotif", "Closing job for schedule periodic notification")
        super.onDestroy()
    }

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        Logger.d(
            "AdcSchedPeriodicNotif",
            "Starting Job to periodically notify accessory to update auto-duty cycle schedules"
        )
        GlobalScope.launch {
            adcScheduleNotifier.notifyAccessoryOfScheduleMessage()
            // This is reached only after the notify call returns, so the job stays active for the
            // whole send. Passing false asks for no retry of this run.
            jobFinished(jobParameters, false)
        }
        // The notification outlives this call, so the job stays running until jobFinished.
        return true
    }

    // Returning false tells JobScheduler not to retry if the system stops the job early. The
    // coroutine launched in onStartJob is not cancelled here.
    override fun onStopJob(jobParameters: JobParameters): Boolean = false

    companion object {
        /**
         * Helper to schedule periodic notifications.
         * The job will be scheduled and the service will be launched at least once in the next day.
         */
        fun schedulePeriodicExecution(context: Context) {
            Logger.d(
                "AdcSchedPeriodicNotif",
                "Scheduling auto-duty cycle schedule periodic notification job " +
                    "with job id 436999"
            )
            val jobService =
                ComponentName(context, AdcSchedulePeriodicNotificationService::class.java)
            val jobInfo =
                JobInfo.Builder(436999, jobService)
            jobInfo.setPeriodic(JOB_PERIOD_MILLISECONDS)
            jobInfo.setPersisted(false) // the job will be cleared on reboot

            val jobScheduler =
                context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Both outcomes report the same metric name, one as a success and the other as a
            // failure.
            if (jobScheduler.schedule(jobInfo.build()) == JobScheduler.RESULT_SUCCESS) {
                Logger.d("AdcSchedPeriodicNotif", "Successfully started background schedule notification job.")
                Metrics.recordSuccess(
                    MetricMethod.ACCESSORY_SYNC,
                    MetricFailureName.AUTO_DUTY_CYCLE_NOTIFICATION_SERVICE_STARTED
                )
            } else {
                Logger.e(
                    "AdcSchedPeriodicNotif",
                    "Failed to start background schedule notification job to notify " +
                        "accessory of available auto duty-cycle schedules."
                )
                Metrics.recordFailure(
                    MetricMethod.ACCESSORY_SYNC,
                    MetricFailureName.AUTO_DUTY_CYCLE_NOTIFICATION_SERVICE_STARTED
                )
            }
        }
    }
}
