package com.amazon.wellness.platform.coroutines

import android.app.job.JobService

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * By extending this class, you can use a `CoroutineScope` like a friend who has your
 * back. They'll cancel all their coroutines when your `JobService`
 * `onDestroy`s. It's empathy for busy lifecycles!
 *
 * If this class's scope is cancelled, it will immediately cancel all open jobs.
 *
 */

abstract class ScopedJobService(
    context: CoroutineContext = Dispatchers.Main
): JobService(), CoroutineScope by CoroutineScope(context) {
    /**
     * The superclass runs first, then every coroutine in this scope is cancelled. A destroyed
     * service cannot start new work, because the cancelled scope stays cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        coroutineContext.cancel()
    }
}
