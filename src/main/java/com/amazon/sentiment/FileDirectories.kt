/*
 * Resolves fixed subdirectories under the app's internal files directory for enrollment
 * embeddings, enrollment metadata and accessory audio, creating each one on first request.
 */
package com.amazon.sentiment

import android.content.Context
import android.net.Uri
import java.io.File

object FileDirectories {
    /**
     * Uri.Builder encodes each segment, so an audioSourceType containing a slash stays one
     * directory name instead of adding a level. The File is returned whether or not mkdirs
     * succeeds.
     */
    fun getEmbeddingDirectory(context: Context, audioSourceType: String): File =
        File(
            context.filesDir,
            Uri.Builder()
                .appendPath("com.amazon.sentiment")
                .appendPath("enrollment")
                .appendPath(audioSourceType)
                .build()
                .toString(),
        )
            .apply { if (!exists()) mkdirs() }

    fun getEnrollmentMetadataDirectory(context: Context): File =
        File(
            context.filesDir,
            Uri.Builder()
                .appendPath("com.amazon.sentiment")
                .appendPath("enrollment")
                .appendPath("metadata")
                .build()
                .toString(),
        )
            .apply { if (!exists()) mkdirs() }

    fun getAccessoryAudioDirectory(context: Context): File =
        File(
            context.filesDir,
            Uri.Builder()
                .appendPath("com.amazon.sentiment")
                .appendPath("accessoryAudio")
                .build()
                .toString(),
        )
            .apply { if (!exists()) mkdirs() }

    /**
     * This directory sits beside accessoryAudio, not inside it, so removing one tree leaves the
     * other.
     */
    fun getAccessoryAudioPlaybackDirectory(context: Context): File =
        File(
            context.filesDir,
            Uri.Builder()
                .appendPath("com.amazon.sentiment")
                .appendPath("audioPlayback")
                .build()
                .toString(),
        )
            .apply { if (!exists()) mkdirs() }
}
