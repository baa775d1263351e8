/*
 * Keeps one enrolled and one optional improved speaker embedding for a single audio source, stored
 * as files in that source's embedding directory and named after the source value. Reads prefer the
 * improved file and fall back to the enrolled one. Saving a fresh enrollment drops the improved
 * file and the stored segment embeddings. Improving rebuilds the improved file from the enrolled
 * one. Whether an embedding exists is judged on the enrolled file alone.
 */
package com.amazon.sentiment

import android.content.Context

import com.amazon.sentiment.common.AudioSourceType
import com.amazon.sentiment.instrumentation.Logger

import java.io.File
import java.io.FileOutputStream

/**
 * A class responsible to store user's speaker id (or embedding) on the device.
 *
 * The SpeakerEmbeddingPersistor handles saving, improving, deleting and reading the enrolled
 * and improved speaker embeddings of one audio source in the private storage of the device.
 */

class SpeakerEmbeddingPersistor(
    private val context: Context,
    private val audioSourceType: AudioSourceType) {

    /**
     * Shared segment store; its segment embeddings for this source are deleted whenever the
     * enrolled embedding is replaced or removed.
     */
    private val segmentPersistor = SegmentPersistor.getInstance(context)

    fun getEmbedding(): FloatArray? {
        var embedding = readEmbeddingFromFile(getImprovedEmbeddingFile())
        if (embedding != null) {
            Logger.d(TAG, "Fetching improved ${audioSourceType.value} speaker embedding from storage")
        } else {
            Logger.d(TAG, "Fetching enrolled ${audioSourceType.value} speaker embedding from storage")
            embedding = readEmbeddingFromFile(getEnrolledEmbeddingFile())
        }
        return embedding
    }

    fun hasEmbedding(): Boolean {
        return getEnrolledEmbeddingFile().run {
            exists() && length() > 0
        }
    }

    /**
     * The old improved file is removed first so a later getEmbedding cannot return an improvement
     * built on the previous enrollment.
     */
    fun saveEmbedding(enrolledEmbedding: FloatArray) {
        getImprovedEmbeddingFile().run {
            if (exists()) {
                delete()
            }
        }
        writeEmbeddingToFile(getEnrolledEmbeddingFile(), enrolledEmbedding)
        segmentPersistor.deleteSegmentEmbeddings(audioSourceType)
    }

    /**
     * Returns false without writing when no enrolled file exists. Otherwise the new embedding, the
     * enrolled one and, if present, the current improved one are passed to average(), and the
     * result overwrites the improved file. The enrolled file is not changed. The returns inside
     * run exit this method because run is inline.
     */
    fun improveEmbedding(improvementEmbedding: FloatArray): Boolean {
        readEmbeddingFromFile(getEnrolledEmbeddingFile()).run {
            val enrolledEmbedding: FloatArray? = this
            if (enrolledEmbedding != null) {
                val alreadyImprovedEmbedding: FloatArray? = readEmbeddingFromFile(getImprovedEmbeddingFile())
                val newEmbeddings = if (alreadyImprovedEmbedding != null) {
                    listOf(improvementEmbedding, enrolledEmbedding, alreadyImprovedEmbedding)
                } else {
                    listOf(improvementEmbedding, enrolledEmbedding)
                }
                writeEmbeddingToFile(getImprovedEmbeddingFile(), newEmbeddings.average())
                return true
            }
            return false
        }
    }

    fun deleteEmbedding(): Boolean {
        val improvedEmbeddingFile = getImprovedEmbeddingFile()
        segmentPersistor.deleteSegmentEmbeddings(audioSourceType)

        // Because of &&, the improved file is only deleted if deleting the enrolled file
        // succeeded, and the result is true only when every attempted deletion succeeded.
        return if (improvedEmbeddingFile.exists()) {
            Logger.d(TAG, "Deleting both ${audioSourceType.value} enrolled and improved embeddings")
            getEnrolledEmbeddingFile().delete() && improvedEmbeddingFile.delete()
        } else {
            Logger.d(TAG, "Deleting only ${audioSourceType.value} enrolled embedding")
            getEnrolledEmbeddingFile().delete()
        }
    }


    private fun getEnrolledEmbeddingFile(): File {
        val embeddingDirectory = FileDirectories.getEmbeddingDirectory(context, audioSourceType.value)
        val fileName = "${audioSourceType.value}_enrolled_embedding"
        return File(embeddingDirectory, fileName)
    }

    private fun getImprovedEmbeddingFile(): File {
        val embeddingDirectory = FileDirectories.getEmbeddingDirectory(context, audioSourceType.value)
        val fileName = "${audioSourceType.value}_improved_embedding"
        return File(embeddingDirectory, fileName)
    }

    private fun writeEmbeddingToFile(file: File, embedding: FloatArray) {
        file.run {
            FileOutputStream(this).use {
                it.write(embedding.toByteArray())
            }
        }
    }

    /**
     * A missing file gives null, which callers treat as no embedding; an existing empty file is
     * still passed to toFloatArray.
     */
    private fun readEmbeddingFromFile(file: File): FloatArray? {
        return if (!file.exists()) {
            null
        } else {
            file.readBytes().toFloatArray()
        }
    }

    companion object {
        private const val TAG = "SpeakerEmbeddingPersist"
    }
}
