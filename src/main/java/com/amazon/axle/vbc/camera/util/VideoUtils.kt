/*
 * Copies a time window of an MP4 into a new MP4 without re-encoding, by reading compressed samples
 * with MediaExtractor and writing them directly to a MediaMuxer. Every source track is selected
 * and mapped to a muxer track. The buffer is sized from the largest declared max input size, and a
 * nonzero source rotation is carried over as an orientation hint. Samples are copied from a sync
 * point near the start until one passes the end time, and the muxer and extractor are released in
 * the finally block.
 */
package com.amazon.axle.vbc.camera.util

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import com.amazon.wellness.platform.logging.AxleLog
import java.io.File
import java.nio.ByteBuffer

class VideoUtils {
    companion object {
        /**
         * Returns the app cache directory, which the system may clear when storage runs low.
         */
        fun getVideoTempDirectory(context: Context): File = context.cacheDir

        /**
         * Trim out a span of video from a .mp4 file, saving the results in another file.
         *
         * @param sourceFilePath Source file path of the video file to trim from.
         * @param destFilePath   Output file path of the newly trimmed output video file.
         * @param startTimeMs    Starting timestamp in milliseconds to start trimming from the input video.
         * @param endTimeMs      Ending timestamp in milliseconds where trimming should stop.
         */
        fun trimVideo(
            sourceFilePath: String,
            destFilePath: String,
            startTimeMs: Long,
            endTimeMs: Long
        ) {
            val mediaExtractor = MediaExtractor()
            mediaExtractor.setDataSource(sourceFilePath)

            val trackCount = mediaExtractor.trackCount
            val muxer = MediaMuxer(destFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            // Maps an extractor track index to its muxer track index, so each sample is written to
            // the track matching its source.
            val trackIndices: MutableMap<Int?, Int?> = HashMap<Int?, Int?>(trackCount)
            var maxBufferSize = -1

            for (i in 0..<trackCount) {
                val format = mediaExtractor.getTrackFormat(i)
                // Selecting every track makes readSampleData return samples from all of them,
                // interleaved by time.
                mediaExtractor.selectTrack(i)

                val dstIndex = muxer.addTrack(format)
                trackIndices.put(i, dstIndex)

                // Tracks without KEY_MAX_INPUT_SIZE do not count, and the largest value wins; for
                // example, 500000 for video and 8192 for audio give 500000.
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    val newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                    if (newSize > maxBufferSize) {
                        maxBufferSize = newSize
                    }
                }
            }

            // Falls back to 1 MiB when no track declares a size.
            if (maxBufferSize < 0) {
                maxBufferSize = 1048576
            }

            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(sourceFilePath)

            val metaRotation: Int? =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                    ?.toInt()
            // A rotation of 0 or a missing value leaves the muxer's default orientation.
            if (metaRotation != null && metaRotation > 0) {
                muxer.setOrientationHint(metaRotation)
            }

            if (startTimeMs > 0) {
                // Converts milliseconds to microseconds; the closest sync point may fall before or
                // after startTimeMs, so output starts on a key frame rather than exactly at the
                // requested time.
                mediaExtractor.seekTo(startTimeMs * 1000, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
            }

            val buffer = ByteBuffer.allocate(maxBufferSize)
            val bufferInfo = MediaCodec.BufferInfo()

            try {
                muxer.start()

                while (true) {
                    bufferInfo.offset = 0
                    // readSampleData returns a negative size at end of stream.
                    bufferInfo.size = mediaExtractor.readSampleData(buffer, 0)

                    if (bufferInfo.size < 0) {
                        AxleLog.debug("VideoUtils", "Input end of stream")
                        bufferInfo.size = 0
                        break
                    } else {
                        var currentSampleTimeUs = mediaExtractor.sampleTime
                        bufferInfo.presentationTimeUs = currentSampleTimeUs

                        // An endTimeMs of 0 or less means copy to the end; with 5000 the loop
                        // stops at the first sample later than 5,000,000 µs, whichever track it
                        // belongs to.
                        if (endTimeMs > 0 && currentSampleTimeUs > (endTimeMs * 1000)) {
                            AxleLog.debug("VideoUtils", "Current sample is over endTimeMs")
                            break
                        }

                        // The flags carry the sync-frame marker, so the muxer keeps key frames
                        // flagged.
                        bufferInfo.flags = mediaExtractor.getSampleFlags()

                        val trackIndex = mediaExtractor.getSampleTrackIndex()
                        muxer.writeSampleData(trackIndices[trackIndex]!!, buffer, bufferInfo)

                        mediaExtractor.advance()
                    }
                }

                // Reached only when the loop exits normally; stopping finalizes the output file.
                muxer.stop()
            } catch (e: IllegalStateException) {
                AxleLog.error("VideoUtils", "Malformed source while trimming the video", e)
            } finally {
                muxer.release()
                mediaExtractor.release()
            }
        }
    }
}
