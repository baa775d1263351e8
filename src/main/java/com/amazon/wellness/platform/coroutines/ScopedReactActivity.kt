package com.amazon.wellness.platform.coroutines

import com.facebook.react.ReactActivity

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * By extending this class, you can use a `CoroutineScope` like a friend who has your
 * back. They'll cancel all their coroutines when your `Activity`
 * `onStop`s. It's empathy for busy lifecycles!
 *
 * If this class's scope is cancelled, it will immediately cancel all open jobs.
 *
 */

abstract class ScopedReactActivity(
    context: CoroutineContext = Dispatchers.Main
): ReactActivity(), CoroutineScope by CoroutineScope(context) {
    /**
     * The scope is cancelled on onStop, not onDestroy, so coroutines do not survive the activity
     * going into the background. A stopped and restarted activity cannot launch again, because the
     * scope stays cancelled.
     */
    override fun onStop() {
        super.onStop()
        coroutineContext.cancel()
    }
}
