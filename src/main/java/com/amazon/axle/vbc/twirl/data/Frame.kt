/*
 * Turns one captured frame into a bridge map nested under the "frame" key. Orientation is renamed
 * through frameOrientationMap, and the camera metadata is converted by its own toEvent.
 */
package com.amazon.axle.vbc.twirl.data

import com.amazon.axle.vbc.vision.heuristics.frameextraction.FrameType
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class Frame(
    private val orientation: FrameType?,
    private val timestamp: String?,
    private val uri: String?,
    private val metadata: CameraMetadata?
) : Event() {

    override fun toMap(): WritableMap {
        val frame = Arguments.createMap()
        // Both orientation and metadata must be non-null, and the label must be front, right, back
        // or left; otherwise this throws. For example, "left" becomes "leftImage".
        frame.putString("orientation", frameOrientationMap.getValue(orientation!!.label))
        frame.putString("timestamp", timestamp)
        frame.putString("uri", uri)
        frame.putMap("metadata", metadata!!.toEvent())
        val payload = Arguments.createMap()
        payload.putMap("frame", frame)
        return payload
    }
}
