/*
 * Exposes tuning values read once from the native sentiment library. These are similarity scores
 * and clustering epsilons split by application and accessory, plus utterance timing and count and
 * the clustering minimum points. Each value is fetched while its object initializes, so the first
 * access to this object or a nested one triggers the native calls.
 */
package com.amazon.sentiment

object ContinuousImprovementConstants {
    /**
     * Initializers run in declaration order, so this block loads the library before the property
     * initializers below call into it.
     */
    init {
        System.loadLibrary("sentiment")
    }

    private external fun getSimilarityScoreForApplication(): Float

    private external fun getSimilarityScoreForAccessory(): Float

    private external fun getHighestSimilarityScoreForApplication(): Float

    private external fun getHighestSimilarityScoreForAccessory(): Float

    private external fun getUtteranceMinDurationMs(): Long

    private external fun getUtteranceMaxDurationMs(): Long

    private external fun getUtteranceIntervalMs(): Long

    private external fun getUtteranceCount(): Int

    private external fun getProcessingIntervalHours(): Long

    private external fun getClusteringEpsilonForApplication(): Float

    private external fun getClusteringEpsilonForAccessory(): Float

    private external fun getClusteringMinPoints(): Int

    val SIMILARITY_SCORE_APPLICATION = getSimilarityScoreForApplication()
    val SIMILARITY_SCORE_ACCESSORY = getSimilarityScoreForAccessory()
    val HIGHEST_SIMILARITY_SCORE_APPLICATION = getHighestSimilarityScoreForApplication()
    val HIGHEST_SIMILARITY_SCORE_ACCESSORY = getHighestSimilarityScoreForAccessory()
    val UTTERANCE_INTERVAL_MS = getUtteranceIntervalMs()
    val UTTERANCE_COUNT = getUtteranceCount()

    init {
        getProcessingIntervalHours()
    }

    /**
     * The getters these properties use are members of the outer object, so initializing this
     * nested object also initializes the outer one and its library load.
     */
    object Clustering {
        val EPSILON_APPLICATION = getClusteringEpsilonForApplication()
        val EPSILON_ACCESSORY = getClusteringEpsilonForAccessory()
        val MIN_POINTS = getClusteringMinPoints()
    }

    object UtteranceDuration {
        val MIN = getUtteranceMinDurationMs()
        val MAX = getUtteranceMaxDurationMs()
    }
}
