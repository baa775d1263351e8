/*
 * Turns the foreground and background transitions reported by SessionLifecycleManager into
 * analytics actor messages. Entering the foreground starts a session, and entering the background
 * stops it and then asks for a submit. Each transition sends from its own GlobalScope coroutine,
 * so the callbacks return without waiting for AnalyticsActor.init.
 */
package com.amazon.wellness.platform.analytics

import android.app.Activity
import android.app.Application
import com.amazon.wellness.platform.analytics.AnalyticsMessages.StartSession
import com.amazon.wellness.platform.analytics.AnalyticsMessages.StopSession
import com.amazon.wellness.platform.analytics.AnalyticsMessages.SubmitEvents
import com.amazon.wellness.platform.coroutines.launchInstrumented
import kotlinx.coroutines.GlobalScope

class AnalyticsActorLifeCycle(val application: Application) :
    SessionLifecycleManager(application) {
    override fun applicationEnteredForeground(activity: Activity) {
        GlobalScope.launchInstrumented("AnalyticsActor.applicationEnteredForeground") {
            AnalyticsActor.send(StartSession())
        }
    }

    override fun applicationEnteredBackground() {
        GlobalScope.launchInstrumented("AnalyticsActor.applicationEnteredBackground") {
            // Sending both from one coroutine keeps StopSession ahead of SubmitEvents in the
            // channel, so the flush runs only after the stop has been handled.
            AnalyticsActor.send(StopSession())
            AnalyticsActor.send(SubmitEvents())
        }
    }
}
