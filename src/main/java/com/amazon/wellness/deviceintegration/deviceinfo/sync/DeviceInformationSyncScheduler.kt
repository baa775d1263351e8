/*
 * Builds a JobScheduler job that runs DeviceInformationSyncService once a network with internet
 * access is available, then hands it to the system scheduler. The network rule chosen depends on
 * the OS level.
 */
package com.amazon.wellness.deviceintegration.deviceinfo.sync

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build

import com.amazon.wellness.platform.logging.AxleLog

/**
 * Schedules a JobService to sync device information from DIS service in the background.
 *
 * @param context Application context
 */
class DeviceInformationSyncScheduler(private val context: Context) {
  /** Schedules a JobService to sync device information from DIS service. */
  fun schedule() {
    AxleLog.info(TAG, "Scheduling device information sync")
    val syncServiceComponent = ComponentName(context, DeviceInformationSyncService::class.java.name)
    val jobInfo =
      JobInfo.Builder(SYNC_JOB_ID, syncServiceComponent)
        .setRequiresInternet()
        .build()
    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
    // Scheduling again with the same id replaces a pending job with that id instead of adding a
    // second one.
    jobScheduler.schedule(jobInfo)
  }

  private fun JobInfo.Builder.setRequiresInternet(): JobInfo.Builder {
    // API 28 and above can require a NetworkRequest with the internet capability; older levels
    // fall back to any connected network.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      this.setRequiredNetwork(
        NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
      )
    } else {
      this.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
    }
  }

  companion object {
    /**
     * Fixed id used by every call, so repeated scheduling always targets the same job.
     */
    private const val SYNC_JOB_ID: Int = 10101
    private const val TAG = "DeviceInformationSyncScheduler"
  }
}
