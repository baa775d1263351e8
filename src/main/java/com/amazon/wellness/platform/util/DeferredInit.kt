/*
 * Completes a deferred at most once, with the initializer's result or with the error it throws.
 */
package com.amazon.wellness.platform.util

import kotlinx.coroutines.CompletableDeferred

fun <T> deferredInit(deferred: CompletableDeferred<T>, init: () -> T) {
    // Callers of this function that share one deferred run init at most once.
    synchronized(deferred) {
        if (deferred.isCompleted) return
        try {
            deferred.complete(init())
        } catch (ex: Throwable) {
            deferred.completeExceptionally(ex)
        }
    }
}
