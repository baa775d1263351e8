package com.amazon.sentiment

import com.amazon.sentiment.enrollment.EnrollmentPromptSession

/**
 * Contains the results from submit data using [EnrollmentWorkflowHandle.submitData]
 * @property containsVoice `true` if the audio data contained an acceptable voice sample.
 * @property containsEmbedding true if the audio data was sufficient to trigger encoding to produce an embedding
 * @property promptEmbeddings Any embeddings produced by the encoder thread from the given audio data submission
 */
data class EnrollmentWorkflowSubmitResult(
    val containsVoice: Boolean,
    val containsEmbedding: Boolean,
    val promptEmbeddings: ArrayList<EnrollmentPromptSession.PromptEmbedding>,
)
