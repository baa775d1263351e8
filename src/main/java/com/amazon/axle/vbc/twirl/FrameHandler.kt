package com.amazon.axle.vbc.twirl

import android.graphics.Bitmap

/**
 * Receives the camera frames of a FrameProcessorSink: each converted frame with its number, and a
 * notice for each frame that was dropped instead.
 */
interface FrameHandler {
    fun onFrameAvailable(frameNumber: Int, bitmap: Bitmap)
    fun onFrameNotAvailable()
}
