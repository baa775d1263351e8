/*
 * Wraps a nullable pose feedback so it can be sent over the React Native bridge as a one-entry
 * map.
 */
package com.amazon.axle.vbc.twirl.data

import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseFeedback
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class Feedback(private val feedback: PoseFeedback?) : Event() {

    override fun toMap(): WritableMap {
        val payload = Arguments.createMap()
        // A null feedback becomes the string "null" through Kotlin's nullable toString.
        payload.putString("feedback", feedback.toString())
        return payload
    }
}
