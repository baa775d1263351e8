/*
 * Runs one background pass that uploads every session waiting in the upload queue, as a
 * JobScheduler job that starts only once some network is available. processAllWithInternet
 * schedules the job under a fixed ID. When the system starts the job, onStartJob launches the
 * upload on the service's coroutine scope and reports the job finished once that coroutine
 * completes.
 */
package com.amazon.sentiment.hds

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.coroutines.ScopedJobService

import java.util.concurrent.TimeUnit

class HdsUploadProcessorService : ScopedJobService(defaultDispatcher) {

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        launch {
            HdsUploadQueueManager.uploadAllEnqueuedSessions(applicationContext)
        }.invokeOnCompletion {
            jobFinished(jobParameters, false)
            Logger.d(TAG, "HdsUploadProcessorService finished running")
        }

        // Returning "true" because this job needs to run on a background thread
        return true
    }

    /**
     * Returning false tells the system not to reschedule the job if it is stopped early.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }

    companion object {
        fun processAllWithInternet(context: Context) {
            val jobComponent = ComponentName(context, HdsUploadProcessorService::class.java)
            val jobInfo = JobInfo.Builder(UNIQUE_JOB_ID, jobComponent).apply {
                setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                setBackoffCriteria(TimeUnit.MINUTES.toMillis(1), JobInfo.BACKOFF_POLICY_LINEAR)
            }.build()

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // Scheduling under the same ID replaces any pending job with that ID, so repeated
            // calls leave at most one queued.
            if (jobScheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS) {
                Logger.d(TAG, "HdsUploadProcessorService job scheduled successfully. Will run when network is available")
                Metrics.recordSuccess(METHOD, MetricFailureName.HDS_UPLOAD_PROCESSOR_JOB_SCHEDULED)
            } else {
                Logger.d(TAG, "Failed to schedule HdsUploadProcessorService job")
                Metrics.recordFailure(METHOD, MetricFailureName.HDS_UPLOAD_PROCESSOR_JOB_SCHEDULED)
            }
        }

        // Don't change this job ID.
        private const val UNIQUE_JOB_ID = 437005
        private val TAG = HdsUploadProcessorService::class.java.simpleName
        private val METHOD = MetricMethod.HDS_UPLOAD
    }
}
