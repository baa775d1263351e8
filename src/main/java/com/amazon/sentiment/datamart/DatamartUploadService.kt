/*
 * Job service whose start handler returns false, meaning no work is left running, and whose stop
 * handler returns false, asking not to reschedule.
 */
package com.amazon.sentiment.datamart

import android.app.job.JobParameters
import android.content.Context

import com.amazon.sentiment.ScheduledJobService

class DatamartUploadService: ScheduledJobService() {
    override fun onStartJob(jobParams: JobParameters?): Boolean {
        return false
    }

    override fun onStopJob(jobParams: JobParameters?): Boolean {
        return false
    }

    companion object {
        fun schedulePeriodicJob(context: Context) {
        }
    }

}
