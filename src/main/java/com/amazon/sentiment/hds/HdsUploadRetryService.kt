/*
 * Retries failed session uploads once an hour. A periodic job asks HdsUploadQueueManager to
 * redrive the DLQ, then schedules the processor job to upload once a network is available. A
 * timestamp in SharedPreferences throttles this, so a run within half a period of the last redrive
 * does nothing. schedulePeriodicJob registers the job, and onStartJob runs on each period.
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

class HdsUploadRetryService : ScopedJobService(defaultDispatcher) {

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        launch {
            Logger.d(TAG, "Starting job to attempt to redrive DLQ")
            // With the 60-minute period the throttle is 30 minutes. A run 20 minutes after the
            // last redrive finishes here, while a run 45 minutes after proceeds.
            if (!shouldRetryFailedUploads()) {
                Logger.d(TAG, "Last retry time is less than ${RETRY_THROTTLE_INTERVAL_MILLISECONDS}ms ago; not redriving DLQ")
                jobFinished(jobParameters, false)
                return@launch
            }

            Logger.d(TAG, "Last retry time is more than ${RETRY_THROTTLE_INTERVAL_MILLISECONDS}ms ago; proceeding to redrive DLQ")
            HdsUploadQueueManager.redriveDlq(applicationContext)
            setCurrentTimeAsLastRetryTime()

            // This is scheduled after the redrive so that the processor's upload pass can include
            // the redriven items.
            HdsUploadProcessorService.processAllWithInternet(applicationContext)

            jobFinished(jobParameters, false)
        }

        // Returning "true" because this job needs to run on a background thread
        return true
    }

    private fun shouldRetryFailedUploads(): Boolean {
        val sharedPref = getSharedPreferences("com.amazon.sentiment.hds", MODE_PRIVATE)
        // A missing key reads as 0, so the first run ever sees a huge gap and proceeds.
        val lastRetryUnixTime = sharedPref.getLong("com.amazon.sentiment.hds.lastRetryUnixTime", 0)
        val milliSecondsAfterLastRetry = System.currentTimeMillis() - lastRetryUnixTime
        return milliSecondsAfterLastRetry >= RETRY_THROTTLE_INTERVAL_MILLISECONDS
    }

    private fun setCurrentTimeAsLastRetryTime() {
        val sharedPref = getSharedPreferences("com.amazon.sentiment.hds", MODE_PRIVATE)
        val editor = sharedPref.edit()
        editor.putLong("com.amazon.sentiment.hds.lastRetryUnixTime", System.currentTimeMillis())
        // commit writes synchronously, so the timestamp is stored before the processor job is
        // scheduled. Its result is ignored.
        editor.commit()
        Logger.d(TAG, "Set current time as last retry time")
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }

    companion object {
        fun schedulePeriodicJob(context: Context) {
            val jobComponent = ComponentName(context, HdsUploadRetryService::class.java)
            val jobInfo = JobInfo.Builder(UNIQUE_JOB_ID, jobComponent).apply {
                // Each call uses the same fixed ID, so rescheduling replaces the existing periodic
                // job instead of adding another.
                setPeriodic(JOB_PERIOD_MILLISECONDS)
            }.build()

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val result = jobScheduler.schedule(jobInfo)
            if (result == JobScheduler.RESULT_SUCCESS) {
                Logger.d(TAG, "HdsUploadRetryService completion job scheduled successfully")
                Metrics.recordSuccess(METHOD, MetricFailureName.HDS_UPLOAD_RETRY_JOB_SCHEDULED)
            } else {
                Logger.e(TAG, "Failed to schedule HdsUploadRetryService completion job")
                Metrics.recordFailure(METHOD, MetricFailureName.HDS_UPLOAD_RETRY_JOB_SCHEDULED)
            }
        }

        private const val UNIQUE_JOB_ID = 437004 // Don't change this job ID.
        private val JOB_PERIOD_MILLISECONDS = TimeUnit.HOURS.toMillis(1)
        /**
         * Half the period is 30 minutes, so regular hourly runs pass the throttle while runs
         * bunched closer together are skipped.
         */
        private val RETRY_THROTTLE_INTERVAL_MILLISECONDS = JOB_PERIOD_MILLISECONDS / 2

        private val TAG = HdsUploadRetryService::class.java.simpleName
        private val METHOD = MetricMethod.HDS_UPLOAD
    }
}
