/*
 * Runs a periodic JobScheduler job that starts force-completion of all pending sessions and tells
 * the system when that work ends. onStartJob gets a coroutine Job from
 * PendingSessionForceCompleter and stores it in forceCompletionJob. It calls jobFinished from that
 * Job's completion handler, and onStopJob cancels the same Job. schedulePeriodicJob registers the
 * job to repeat every JOB_PERIOD_MILLISECONDS.
 */
package com.amazon.sentiment.accessory

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

import com.amazon.sentiment.ScheduledJobService
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics

import kotlinx.coroutines.Job

class ForceCompletePendingSessionsService : ScheduledJobService() {
    /**
     * Set in onStartJob and read in onStopJob, so onStopJob depends on onStartJob having run
     * first.
     */
    private lateinit var forceCompletionJob: Job

    override fun onStartJob(params: JobParameters?): Boolean {
        Logger.d(TAG, "ForceCompletePendingSessions job starting")
        val pendingSessionForceCompleter = PendingSessionForceCompleter(applicationContext)
        forceCompletionJob = pendingSessionForceCompleter.forceCompleteAllPendingSessions()
        // The handler also runs after cancellation or failure, so the system is always told the
        // work ended, with no retry requested.
        forceCompletionJob.invokeOnCompletion {
            Logger.d(TAG, "ForceCompletePendingSessions job complete")
            jobFinished(params, false)
        }
        // True while the Job is still running, so the system keeps the job alive until
        // jobFinished; false when the work has already completed.
        return !forceCompletionJob.isCompleted
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        if (forceCompletionJob.isActive) {
            Logger.e(TAG, "Having to cancel force completion job before it could be completed.")
            Metrics.recordError(
                MetricMethod.FORCE_COMPLETE,
                MetricErrorName.AUDIO_CAPTURE_FORCE_COMPLETE_CANCELLED_ONGOING_JOB
            )
        }
        // Called even when the Job is not active; cancelling a finished Job does nothing.
        forceCompletionJob.cancel()
        return false // do not reschedule
    }

    companion object {
        fun schedulePeriodicJob(context: Context) {
            // The id identifies this job to JobScheduler, so scheduling again with the same id
            // replaces the earlier job instead of adding a second one.
            val builder = JobInfo.Builder(
                437003,
                ComponentName(context, ForceCompletePendingSessionsService::class.java)
            )
            builder.setRequiresCharging(false)
            builder.setPeriodic(JOB_PERIOD_MILLISECONDS)
            // Keeps the schedule across device reboots.
            builder.setPersisted(true)
            val info = builder.build()
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val resultCode = scheduler.schedule(info)
            // Only the schedule call's result is recorded here; the outcome of the force
            // completion itself is not.
            if (resultCode == JobScheduler.RESULT_SUCCESS) {
                Logger.d(TAG, "Accessory capture force completion job scheduled successfully")
                Metrics.recordSuccess(
                    MetricMethod.FORCE_COMPLETE,
                    MetricFailureName.AUDIO_CAPTURE_FORCE_COMPLETE_JOB_SCHEDULED
                )
            } else {
                Logger.d(TAG, "Failed to schedule job for accessory capture force completion")
                Metrics.recordFailure(
                    MetricMethod.FORCE_COMPLETE,
                    MetricFailureName.AUDIO_CAPTURE_FORCE_COMPLETE_JOB_SCHEDULED
                )
            }
        }

        private const val TAG = "ForceCompleteService"
    }
}
