/*
 * Builds a main-thread Handler that force-completes a single pending session when a message
 * carrying its capture id arrives. The handler's default argument is built from the
 * pendingSessionForceCompleter argument, so by default both use one completer.
 */
package com.amazon.sentiment.accessory

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.amazon.sentiment.instrumentation.Logger

import java.util.concurrent.TimeUnit

class ForceCompleteTaskManager(
    context: Context,
    pendingSessionForceCompleter: PendingSessionForceCompleter =
        PendingSessionForceCompleter(context),
    handler: Handler = createHandler(pendingSessionForceCompleter)
) {
    companion object {
        /**
         * 30 minutes, which is 1,800,000 milliseconds.
         */
        private val FORCE_COMPLETE_DELAY_MILLISECONDS: Long =
            TimeUnit.MINUTES.toMillis(30)

        private fun createHandler(pendingSessionForceCompleter: PendingSessionForceCompleter): Handler {
            // Bound to the main looper, so handleMessage and the force-complete call both run on
            // the main thread.
            return object : Handler(Looper.getMainLooper()) {
                override fun handleMessage(msg: Message) {
                    val captureId = msg.obj
                    // msg.obj is untyped, and only a boxed Long passes this check, so an Int id
                    // such as 5 goes to the else branch and is only logged.
                    if (captureId is Long) {
                        Logger.d(
                            TAG,
                            "Received message, calling forceCompletePendingSession for captureId: $captureId"
                        )
                        pendingSessionForceCompleter.forceCompletePendingSession(captureId)
                    } else {
                        Logger.d(
                            TAG,
                            "Received message, but captureId extracted from msg.obj can't be converted to type Long"
                        )
                    }
                }
            }
        }

        private const val TAG = "ForceCompleteTaskMgr"
    }

}
