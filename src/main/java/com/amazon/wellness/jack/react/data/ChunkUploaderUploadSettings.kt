/*
 * Collects the settings for one chunked upload from a React Native bridge map, with credentials
 * and bucket settings parsed from that same map by CloudStorageCredentials. Any failure while
 * reading, whether a missing string or a nested parse error, is rethrown as an
 * IllegalArgumentException that carries only the original message.
 */
package com.amazon.wellness.jack.react.data

import com.amazon.wellness.jack.react.ReactMapDeserializable
import com.facebook.react.bridge.ReadableMap

data class ChunkUploaderUploadSettings(
    val id: String,
    val localFilePath: String,
    val maxChunkSize: String,
    val exercisePostfixKey: String,
    val cloudStorageCredentials: CloudStorageCredentials,
    val isStreamingOptimized: Boolean
) {
    companion object : ReactMapDeserializable<ChunkUploaderUploadSettings> {
        override fun fromReact(map: ReadableMap): ChunkUploaderUploadSettings {
            return try {
                ChunkUploaderUploadSettings(
                    id = map.getString("id")!!,
                    localFilePath = map.getString("localFilePath")!!,
                    maxChunkSize = map.getString("maxChunkSize")!!,
                    exercisePostfixKey = map.getString("exercisePostfixKey")!!,
                    cloudStorageCredentials = CloudStorageCredentials.fromReact(map),
                    isStreamingOptimized = map.getString("isStreamingOptimized")!!.toBoolean()
                )
            } catch (e: Exception) {
                throw IllegalArgumentException(e.message)
            }
        }
    }
}
