package com.amazon.wellness.connectivity.fitnessData

/**
 * The [DecodedIngestionDataResult] describes the result of an attempted conversion of [DownloaderQueueOutput.EncodedIngestionData] into
 * a [DecodedFitnessData]. If the conversion was successful then the result will be a [Success] and the [DecodedFitnessData] can be retrieved
 * by reading the 'decodedData' value on a [Success]. Otherwise, if the conversion failed a [Failure] will be returned and the error can be read
 * by reading the 'error' on a [Failure].
 *
 */
sealed class DecodedIngestionDataResult {
    /**
     * The [Failure] data class encapsulates an error that occurred while decoding [DownloaderQueueOutput.EncodedIngestionData]
     *
     * @param encodedData The encoded ingestion data that resulted in an error.
     * @param error The error that occurred.
     */
    data class Failure(
        val encodedData: DownloaderQueueOutput.EncodedIngestionData?,
        val error: FitnessDataDecoderError
    ) : DecodedIngestionDataResult()

    /**
     * The [Success] data class is returned to indicate the [DownloaderQueueOutput.EncodedIngestionData] was successfully converted into
     * a [DecodedFitnessData] object.
     *
     * @param encodedData The encoded ingestion data that was used to create the decoded data.
     * @param decodedData The decoded data.
     */
    data class Success(
        val encodedData: DownloaderQueueOutput.EncodedIngestionData?,
        val decodedData: DecodedFitnessData,
    ) : DecodedIngestionDataResult()
}
