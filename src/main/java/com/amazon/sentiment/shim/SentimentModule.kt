/*
 * Exposes a React Native module with one bridge method that builds a workflow using the
 * application voice segmentation configuration and submits a two-second capsule of six zero
 * samples, returning the submission result.
 */
package com.amazon.sentiment.shim

import com.amazon.sentiment.AudioCapsule
import com.amazon.sentiment.Workflow
import com.amazon.sentiment.WorkflowConfiguration
import com.amazon.sentiment.instrumentation.MetricMethod
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.Date
import java.util.concurrent.TimeUnit

class SentimentModule(val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext)  {

    /**
     * React Native registers the module under this returned name, so JavaScript code must use it
     * to reach the module.
     */
    override fun getName(): String {
        return "Sentiment"
    }

    @ReactMethod
    fun createWorkflowAndSubmitZeros(): Boolean {
        // All other parameters keep their defaults
        val workflow = Workflow.create(
            reactContext,
            MetricMethod.WORKFLOW,
            voiceSegmentationConfig = WorkflowConfiguration.createApplicationConfiguration()
        )

        val end = Date()
        // The capsule spans the two seconds before now; an end of 10,000 ms gives a start of 8,000
        // ms.
        val start = Date(end.time - TimeUnit.SECONDS.toMillis(2))
        return workflow.submit(
            AudioCapsule.createForRawAudio(
                start, end, shortArrayOf(0, 0, 0, 0, 0, 0)
            )
        )
    }
}
