package com.amazon.wellness.connectivity.fitnessData

/**
 * Represents the result associated with a fitness algorithm computation.
 *
 * @property response The algorithm response, stored as a raw string.
 * @property resultType The type of result being reported.
 */
public data class AlgorithmComputeResponse(val resultType: String?, val response: String?)
