/*
 * Turns any throwable, which it ignores, into a NOTIFICATION_FAILURE result on the shared
 * deferred; if that deferred is already completed, complete has no effect.
 */
package com.amazon.sentiment.connectivity

import com.amazon.sentiment.connectivity.VbmConnectivityManager.SchedulesSyncResult
import kotlinx.coroutines.CompletableDeferred

internal class AdcSchedulesNotificationFailureCallback(
    private val response: CompletableDeferred<SchedulesSyncResult>
) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        this.response.complete(
            SchedulesSyncResult.Failure(
                VbmConnectivityManager.SchedulesSyncResult.FailureReason.NOTIFICATION_FAILURE
            )
        )
    }
}
