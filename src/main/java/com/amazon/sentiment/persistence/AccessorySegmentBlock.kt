/*
 * A segment's block record, naming the audio file clearCaptureData deletes.
 */
package com.amazon.sentiment.persistence

data class AccessorySegmentBlock(
    val captureId: Long,
    val segmentId: String?,
    var blockIndex: Int,
    var blockCount: Int,
    var audioFilePath: String?
)
