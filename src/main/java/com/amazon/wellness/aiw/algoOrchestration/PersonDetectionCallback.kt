/*
 * Relays each positioning result to React Native as a PERSON_DETECTION event carrying only an
 * isPersonDetected flag, with no out-of-frame duration.
 */
package com.amazon.wellness.aiw.algoOrchestration

import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.positioning.PositioningCallback
import com.facebook.react.bridge.ReactApplicationContext

class PersonDetectionCallback(var reactContext: ReactApplicationContext): PositioningCallback {
    override fun onPersonDetectionRun(isDetected: Boolean) {
        sendEvent(AlgoOrchestrationEventType.PERSON_DETECTION.toString(), mapOf(Pair("isPersonDetected", isDetected)), reactContext)
    }
}
