/*
 * Turns an enrollment session's prompt embeddings into the float vectors kept for enrollment,
 * logging every embedding's terminal flag before filtering. Input order is preserved, and empty
 * input yields an empty list.
 */
package com.amazon.sentiment.enrollment

import com.amazon.sentiment.instrumentation.Logger

class EnrollmentPromptEmbeddingFilter {

    // Keeps only the values of embeddings marked as terminal.
    fun filter(promptEmbeddings: ArrayList<EnrollmentPromptSession.PromptEmbedding>): ArrayList<FloatArray> {
        promptEmbeddings.map { embedding -> Logger.d(TAG, "embedding.isTerminal: ${embedding.isTerminal}") }
        return promptEmbeddings
            .filter { embeddingData -> embeddingData.isTerminal }
            .map { embeddingData -> embeddingData.value }
            .let { ArrayList(it) }
    }

    companion object {
        private const val TAG = "EnrollmentPromptEmbeddingFilter"
    }
}
