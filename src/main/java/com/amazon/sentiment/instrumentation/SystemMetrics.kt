/*
 * Samples this process's memory through ActivityManager and records its total PSS via
 * Metrics.recordCounter, so the name gets the "_count" suffix; init must run first.
 */
package com.amazon.sentiment.instrumentation

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Debug

object SystemMetrics {
    private var activityMng: ActivityManager? = null

    fun init(application: Application) {
        activityMng = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

    fun recordMemory(method: MetricMethod,
                     name: MetricCounterName) {
        // Without init there is no ActivityManager, and nothing is recorded.
        val mac = activityMng?: return
        val memInfos: Array<Debug.MemoryInfo> = mac.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))
        assert(memInfos.size == 1)
        if (memInfos[0].totalPss > 0) {
            // if system does not return valid memInfo, pss returns 0
            Metrics.recordCounter(method, name, memInfos[0].totalPss.toDouble())
        }
    }
}
