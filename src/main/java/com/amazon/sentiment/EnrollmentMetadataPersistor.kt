package com.amazon.sentiment

import android.content.Context
import android.os.Build
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.util.StdDateFormat
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.io.File
import java.util.Date

/**
 * Holds one enrollment's metadata in memory and writes it, with its Opus audio segments, under the
 * enrollment metadata directory. Not synchronized, so callers must not submit segments from
 * several threads at once.
 */
class EnrollmentMetadataPersistor(private val context: Context) {
    /**
     * Returns a File object for audio data with [segmentIndex].
     */
    private fun getOpusAudioFile(segmentIndex: Int) =
        File(FileDirectories.getEnrollmentMetadataDirectory(context),
            "accessory_audio_$segmentIndex.opus")

    /** The in-memory representation of enrollment metadata. */
    private val metadata = EnrollmentMetadata()
    
    fun updateAppEnrollmentAudioInputMode(audioInputMode: String) {
        metadata.app.audioInputMode = audioInputMode
    }

    fun updateAppEnrollmentMicrophoneSource(microphoneSource: String) {
        metadata.app.microphoneSource = microphoneSource
    }

    /**
     * Add a segment of audio to the EnrollmentMetadata. Opus audio is stored as a file, while
     * timestamp information is stored in the EnrollmentMetadata object.
     *
     * @param[startTime] When the audio segment started
     * @param[endTime] When the audio segment ended
     * @param[audio] Byte array of opus audio data
     */
    fun submitAccessoryAudioSegment(startTime: Date, endTime: Date, audio: ByteArray) {
        // The index is the current segment count, so files are numbered 0, 1, 2 with no gaps;
        // deleteAllFromStorage relies on that to stop at the first missing file.
        val segmentIndex = metadata.accessories.first().audioSegments.size
        val fileObj = getOpusAudioFile(segmentIndex)
        // The file is written before the segment is recorded, so if the write throws, the metadata
        // never points at a missing file.
        fileObj.writeBytes(audio)

        metadata.accessories.first().audioSegments.add(
            EnrollmentMetadataAccessoryAudioSegment(startTime, endTime, fileObj.absolutePath))
    }

    /**
     * Returns the metadata as a json string
     */
    fun getMetadataAsJson(): String {
        // A new mapper on each call, with the Kotlin module so the data classes serialize by their
        // annotated getters.
        val mapper = ObjectMapper()
        mapper.registerModule(KotlinModule.Builder().build())
        mapper.dateFormat = StdDateFormat() // ISO-8601 for date serialization
        return mapper.writeValueAsString(metadata)
    }

    /**
     * Write the metadata object to a file as JSON.
     */
    fun saveMetadataToStorage() {
        // Overwrites any earlier copy, so the file always holds the latest in-memory state.
        val path = File(FileDirectories.getEnrollmentMetadataDirectory(context),
            "enrollment_metadata.json")
        path.writeText(getMetadataAsJson())
    }

    /**
     * Delete the metadata file and the related audio files if they exist.
     */
    fun deleteAllFromStorage() {
        // metadata file
        File(FileDirectories.getEnrollmentMetadataDirectory(context),
            "enrollment_metadata.json").apply {
            if (exists()) {
                delete()
            }
        }

        // related audio files
        var i = 0
        // Stops at the first index with no file; a file left past a gap would not be deleted.
        while (true) {
            val audioFile = getOpusAudioFile(i++)
            if (audioFile.exists()) {
                audioFile.delete()
            } else {
                break
            }
        }
    }

    /**
     * Defaults are taken when the persistor is built, so date records when this instance was
     * created, not when it was saved.
     */
    data class EnrollmentMetadata(
        @get:JsonProperty("date") val date: Date = Date(),
        @get:JsonProperty("schemaVersion") val schemaVersion: Int = 1,
        @get:JsonProperty("axleVersion") val axleVersion: String? = BuildInfo.current().versionName,
        @get:JsonProperty("osVersion") val osVersion: String? = Build.VERSION.SDK_INT.toString(),
        @get:JsonProperty("deviceModelName") val deviceModelName: String = Build.MODEL,
        @get:JsonProperty("phrasesVersion") val phrasesVersion: Int = 1,
        @get:JsonProperty("app") val app: EnrollmentAppMetadata = EnrollmentAppMetadata(),
        @get:JsonProperty("accessories") val accessories: List<EnrollmentAccessoryMetadata> =
            listOf(EnrollmentAccessoryMetadata())
    )

    data class EnrollmentAppMetadata(
        @get:JsonProperty("audioInputMode") var audioInputMode: String? = "default",
        @get:JsonProperty("microphoneSource") var microphoneSource: String? = "default"
    )

    /**
     * Only the first entry of accessories receives audio segments.
     */
    data class EnrollmentAccessoryMetadata(
        @get:JsonProperty("type") val type: String? = "Dylan",
        @get:JsonProperty("firmwareVersion") val firmwareVersion: String? = "unknown",
        @get:JsonProperty("audioSegments") val audioSegments: MutableList<
                EnrollmentMetadataAccessoryAudioSegment> =
            ArrayList()
    )

    /**
     * The file field holds the absolute path of the segment's Opus file.
     */
    data class EnrollmentMetadataAccessoryAudioSegment(
        @get:JsonProperty("startTime") val startTime: Date,
        @get:JsonProperty("endTime") val endTime: Date,
        @get:JsonProperty("file") val file: String
    )
}
