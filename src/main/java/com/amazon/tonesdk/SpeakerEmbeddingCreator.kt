package com.amazon.tonesdk

import com.amazon.tonesdk.model.EmbeddingCreationActivity
import com.amazon.tonesdk.model.RecordedAudio
import com.amazon.tonesdk.model.SpeakerEmbedding

/**
 * Lifecycle is push() any number of times, then endAudio() once; calls after endAudio() fail.
 */
interface SpeakerEmbeddingCreator {
    /**
     * Push recorded audio to the speaker embedding creator for processing.
     */
    fun push(audio: RecordedAudio): EmbeddingCreationActivity

    /**
     * Ends the audio input and returns the collected speaker embeddings.
     *
     * This method first flushes the pipeline to ensure any incomplete segments are processed.
     * Each embedding is returned as a [SpeakerEmbedding] object containing the extracted voiceprint.
     */
    fun endAudio(): List<SpeakerEmbedding>

    /**
     * (Optional) Actively release the resource when no need to keep the instance.
     */
    fun release()
}
