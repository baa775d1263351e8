/*
 * Frame total together with the indices of frames actually processed.
 */
package com.amazon.axle.vbc.twirl.data

data class ProcessingMetadata(
    val frameCount: Int,
    val processedFrames: IntArray?
)
