package com.amazon.wellness

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.amazon.wellness.platform.metrics.createMetrics

/**
 * Entry point for deep links. We route the user within react native to the appropriate location
 * by forwarding the link to MainActivity.
 */
class DeepLinkEntryActivity: Activity() {

    private val metrics by lazy { createMetrics(applicationContext) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(intent.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            // The link's data is forwarded unchanged to MainActivity; NEW_TASK is added because
            // the launch comes from this trampoline activity.
            val deepLinkIntent = Intent(Intent.ACTION_VIEW, uri, this, MainActivity::class.java)
            deepLinkIntent.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(deepLinkIntent)
            val event = metrics.createMetricEvent(METRICS_SERVICE_NAME, DEEPLINK_PRESSED)
            // The metric is recorded even if adding the counter throws.
            try {
                event.addCounter("Count", 1.0)
            } finally {
                metrics.recordMetric(event, null)
            }
        }

        // Finishes for every intent, including non-VIEW ones, so this activity never stays on
        // screen.
        finish()
    }
}
