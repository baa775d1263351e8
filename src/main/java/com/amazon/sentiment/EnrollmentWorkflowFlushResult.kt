package com.amazon.sentiment

import com.amazon.sentiment.enrollment.EnrollmentPromptSession

/**
 * Contains results produced from calling [EnrollmentWorkflowHandle.flush],
 * including the embedding obtained from encoding all buffered audio data (if present)
 * and any embeddings calculated in the encoder thread
 *
 * @property promptEmbeddings The embeddings produced from encoding
 */
data class EnrollmentWorkflowFlushResult(
    val promptEmbeddings: ArrayList<EnrollmentPromptSession.PromptEmbedding>,
)
