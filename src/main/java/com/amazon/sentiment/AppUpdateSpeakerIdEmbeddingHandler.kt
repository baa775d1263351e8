/*
 * Listens for the broadcast sent when this app's package is replaced. On that broadcast it logs,
 * records one counter under the enroll metric method, and then schedules speaker ID embedding
 * regeneration. Any other intent, including a null one, is only logged as an error.
 */
package com.amazon.sentiment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics

/**
 * Reacts to the Sentiment App being updated
 */

class AppUpdateSpeakerIdEmbeddingHandler : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // For a null intent, intent?.action is null, so this comparison is false and the else
        // branch runs.
        if (Intent.ACTION_MY_PACKAGE_REPLACED == intent?.action) {
            Logger.d(TAG, "App got updated. Checking if the models have changed.")
            val metricEvent =
                Metrics.createEvent(MetricMethod.ENROLL)
            metricEvent.addCounter(APP_UPDATE_HANDLER_INVOKED, 1.0)
            Metrics.recordEvent(metricEvent)
            // Scheduling comes after the metric is recorded, so the counter is recorded even if
            // scheduling throws.
            SpeakerIdEmbeddingRegenerationService.schedule(context)
        } else {
            Logger.e(TAG, "Received intent that is not expected, nothing to do here")
        }
    }

    companion object {
        private const val TAG = "AppUpdateReceiver"
        private const val APP_UPDATE_HANDLER_INVOKED = "app_update_handler_invoked"
    }
}
