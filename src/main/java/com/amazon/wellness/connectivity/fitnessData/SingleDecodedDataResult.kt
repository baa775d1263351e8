package com.amazon.wellness.connectivity.fitnessData

/**
 * Internal result of attempting to decode a single protobuf message
 */
internal sealed class SingleDecodedDataResult {
    /**
     * The data was decoded successfully
     *
     * @param decodedData the fitness data that has been decoded
     * @param startIndex the start index for the data that was decoded
     * @param endIndex the end index for the data that was decoded
     */
    data class Success(
        val decodedData: DecodedFitnessData,
        val startIndex: Int,
        val endIndex: Int
    ) : SingleDecodedDataResult()

    /**
     * An error has occurred trying to decode the data
     *
     * @param error the error that occurred
     * @param startIndex the start index for the data that couldn't be decoded
     * @param endIndex the end index for the data that couldn't be decoded
     */
    data class Failure(
        val error: FitnessDataDecoderError,
        val startIndex: Int,
        val endIndex: Int
    ) : SingleDecodedDataResult()

    /**
     * Decoding cannot continue
     */
    object Terminate : SingleDecodedDataResult()
}
