package com.amazon.sentiment

import android.app.job.JobService

import java.util.concurrent.ConcurrentHashMap

/** Base class for Android scheduled jobs. */
abstract class ScheduledJobService : JobService() {
    init {
        // The map is created and then dropped, so nothing is kept per instance.
        ConcurrentHashMap<Any, Any>()
    }
}
