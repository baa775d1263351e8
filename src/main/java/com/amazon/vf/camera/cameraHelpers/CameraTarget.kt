/*
 * Names three camera output targets, each printing as its display name.
 */
package com.amazon.vf.camera.cameraHelpers

enum class CameraTarget(val displayName: String) {
    Preview("preview"),
    Record ("record"),
    FrameProcessing("frameProcessing");

    override fun toString(): String {
        return this.displayName
    }
}
