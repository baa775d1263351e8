package com.amazon.wellness.datapipeline

/**
 * The datapipeline representation of a Vantage VBM Session
 *
 * @param sessionId The id of the session
 * @param sessionType The type of the session
 * @param descriptors A list of the descriptors associated with this session
 * @param activation The activation value for this session
 * @param valence The valence value for this session
 * @param clusterVector A vector of the identified cluster probabilities for this session
 * @param descriptorVector A vector of the identified descriptor probabilities for this session
 * @param activationConfidence A value of how confident we are of the activation value for this session
 * @param valenceConfidence A value of how confident we are of the valence value for this session
 * @param pe2DBin The value of the Pe2DBin from this session
 * @param pe2DBinDist A vector of the Pe2DBin distribution probabilities for this session
 * @param utterances Each of the individual utterances that make up this session
 */
data class VBMSessionItem(
  val sessionId: String?,
  val sessionType: String?,
  val sessionSubtype: String?,
  val startTime: String?,
  val endTime: String?,
  val activation: Float,
  val valence: Float,
  val descriptors: List<String>?,
  val clusterVector: List<Float>?,
  val descriptorVector: List<Float>?,
  val activationConfidence: Float,
  val valenceConfidence: Float,
  val positivity: Float,
  val energy: Float,
  val pe2DBin: Float,
  val pe2DBinDist: List<Float>?,
  val utterances: List<VBMUtteranceItem>?
)
