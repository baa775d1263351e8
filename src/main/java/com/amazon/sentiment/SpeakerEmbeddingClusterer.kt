/*
 * Clusters speaker embeddings through native code in the sentiment library. Construction creates a
 * native handle configured with an epsilon chosen by capture type and a shared minimum point
 * count. Submit passes the embeddings, the handle and the optional matcher to native code. It
 * turns each returned centroid-and-indices pair into a Cluster, or throws NativeException with the
 * native error message.
 */
package com.amazon.sentiment

class SpeakerEmbeddingClusterer(
    private val embeddingMatcher: SpeakerEmbeddingMatcher?,
    captureType: CaptureType,
) {
    private companion object {
        /**
         * The library loads once, when the companion is first initialised, which happens before
         * new_ runs in any constructor.
         */
        init {
            System.loadLibrary("sentiment")
        }

        private external fun new_(eps: Double, minPoints: Int): Long

        /// Returns an array of pairs of centroid embeddings, with the
        /// indices getting clustered in that embedding.
        private external fun cluster(
            handle: Long,
            embeddings: Array<FloatArray>?,
            embeddingMatcher: SpeakerEmbeddingMatcher?,
        ): com.amazon.sentiment.Result<Array<Pair<FloatArray, Array<Int>>>>

        private val minPoints: Int = ContinuousImprovementConstants.Clustering.MIN_POINTS
    }

    /**
     * The when covers both capture types, and its constant is converted to Double for the native
     * call.
     */
    private val eps: Double = when (captureType) {
        CaptureType.APPLICATION -> ContinuousImprovementConstants.Clustering.EPSILON_APPLICATION
        CaptureType.ACCESSORY -> ContinuousImprovementConstants.Clustering.EPSILON_ACCESSORY
    }.toDouble()

    private val handle: Long = new_(eps, minPoints)

    data class Cluster(
        val centroidEmbedding: FloatArray?,
        val clusteredIndices: Array<Int>?,
    )

    @Throws(NativeException::class)
    fun submit(inputs: Array<FloatArray>?): List<Cluster> {
        // Output keeps the native order: two returned pairs become two Clusters, and an empty
        // native result gives an empty list.
        return when (val r = cluster(handle, inputs, embeddingMatcher)) {
            is com.amazon.sentiment.Result.Success -> r.result.map { (centroid, index) ->
                Cluster(
                    centroidEmbedding = centroid,
                    clusteredIndices = index
                )
            }

            is com.amazon.sentiment.Result.Error -> throw NativeException(r.errorMessage)
        }
    }
}
