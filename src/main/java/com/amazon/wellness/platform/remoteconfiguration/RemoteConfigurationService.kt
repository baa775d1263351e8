/*
 * Syncs remote configuration when the Android job scheduler starts this service. onStartJob
 * launches the sync on a coroutine and returns true, which keeps the job open until jobFinished is
 * called once the sync ends.
 */
package com.amazon.wellness.platform.remoteconfiguration

import android.app.job.JobParameters

import com.amazon.wellness.platform.coroutines.ScopedJobService
import com.amazon.wellness.platform.logging.AxleLog

import kotlinx.coroutines.launch

private val TAG = "RemoteCfgService"

class RemoteConfigurationService : ScopedJobService(remoteConfigurationContext) {
    override fun onStartJob(params: JobParameters?): Boolean {
        AxleLog.debug(TAG, "Remote configuration service running")

        launch(remoteConfigurationContext) {
            try {
                val configuration = RemoteConfiguration(applicationContext)
                configuration.sync()
            } catch (throwable: Throwable) {
                AxleLog.error(TAG, "Service failed to sync remote configuration:", throwable)
            }

            // Reached after either success or a logged failure; false asks the scheduler not to
            // reschedule the job.
            jobFinished(params, false)
        }

        return true
    }

    override fun onStopJob(params: JobParameters?) = false
}
