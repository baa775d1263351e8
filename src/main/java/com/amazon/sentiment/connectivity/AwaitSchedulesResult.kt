/*
 * Suspends the caller until a callback completes the deferred, then returns that schedules sync
 * result.
 */
package com.amazon.sentiment.connectivity

import com.amazon.sentiment.connectivity.VbmConnectivityManager.SchedulesSyncResult
import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitSchedulesResult(
    response: CompletableDeferred<SchedulesSyncResult>
): SchedulesSyncResult {
    return response.await()
}
