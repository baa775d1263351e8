/*
 * Runs the work and completes the deferred with its value or its thrown Exception, so failures
 * reach whoever awaits it.
 */
package com.amazon.wellness.connectivity.deviceinfo.capabilities

import kotlinx.coroutines.CompletableDeferred

internal suspend fun <T> doLinearlyWork(result: CompletableDeferred<T>, work: suspend () -> T) {
    try {
        result.complete(work())
    } catch (e: Exception) {
        result.completeExceptionally(e)
    }

}
