/*
 * Frame id and timestamp together with that frame's classification info.
 */
package com.amazon.axle.vbc.twirl.data

data class FrameMetadata(
    val frameId: String?,
    val timeStamp: String?,
    val frameInfo: FrameInfo?
)
