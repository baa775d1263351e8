package com.amazon.sentiment.accessory

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.persistence.AccessorySegmentBlock

/**
 * Wrapper function to call onAudioBlockReceived in AudioTransferOrchestrator.
 * @param segment information about segment
 * @param audioData bytes of the audio segment block.
 * @param chunkIndex chunk index of the block
 * @param chunkCount the total number of chunks in the segment.
 */
internal suspend fun AudioTransferOrchestrator.receiveAudioBlock(
    segment: AudioTransferOrchestrator.SegmentIdInformation,
    audioData: ByteArray,
    chunkIndex: Int,
    chunkCount: Int
): Boolean {
    // The block is built with a null final field, and the orchestrator's Boolean result is
    // returned unchanged after logging.
    return onAudioBlockReceived(
        segment,
        audioData,
        AccessorySegmentBlock(
            segment.captureId,
            segment.segmentId,
            chunkIndex,
            chunkCount,
            null
        )
    ).apply {
        // Inside apply, this is the Boolean returned by onAudioBlockReceived, so the log shows
        // whether the block was accepted.
        Logger.d(
            "AudioTrfOrchestrator",
            "onAudioBlockReceived for chunkIndex: $chunkIndex chunkCount: $chunkCount CaptureId:" +
                " ${segment.captureId} SegmentId: ${segment.segmentId}" +
                "-${segment.captureId} returned $this"
        )
    }
}
