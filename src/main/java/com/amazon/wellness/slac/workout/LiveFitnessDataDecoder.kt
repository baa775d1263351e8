package com.amazon.wellness.slac.workout

import com.amazon.alexa.accessory.protocol.Fitness.LiveFitnessData
import com.amazon.wellness.io.format.abs.BiometricDataPoint
import com.amazon.wellness.platform.logging.AxleLog

import java.io.ByteArrayInputStream
import java.io.IOException

private const val LOG_TAG = "SlacBiometricDataManager"

/**
 * Acts as utility, performing operations on data fetched from a device.
 */
class LiveFitnessDataDecoder {
    /**
     * Decodes the biometric data point from the [encodedData].
     *
     * @return [DecodedDataResult.Success] with the parsed [DecodedDataResult.Success.beatsPerMinute]
     * for its biometric data point. If [encodedData] data is invalid, Decoded [DecodedDataResult.Failure]
     * with error details.
     */
    fun decode(encodedData: LiveFitnessData): DecodedDataResult {
        // A failure here is reported as Base64Decode, so callers can tell it apart from a
        // malformed payload.
        val fitnessDataBytes = try {
            encodedData.data.toByteArray()
        } catch (e: IllegalArgumentException) {
            val errorMessage = "Failed to base64 decode the fitnessData."
            AxleLog.error(LOG_TAG, errorMessage, e)
            return DecodedDataResult.Failure(FitnessDataDecoderError.Base64Decode(errorMessage, e))
        }

        val inputStream = ByteArrayInputStream(fitnessDataBytes)
        return try {
            // The payload must start with a varint length prefix. Only the first message is read,
            // and any bytes after it are ignored.
            val biometricDataPoint = BiometricDataPoint.parseDelimitedFrom(inputStream)
                ?: return DecodedDataResult.Failure(FitnessDataDecoderError.InvalidFormat("Biometric data point payload is empty."))
            val beatsPerMinute = biometricDataPoint.heartRateV1.beatsPerMinute
            AxleLog.info(LOG_TAG, "Successfully parse biometric data point.")
            DecodedDataResult.Success(beatsPerMinute)
        } catch (e: IOException) {
            val errorMessage = "Failed to parse biometric data point with an exception."
            AxleLog.error(LOG_TAG, errorMessage, e)
            DecodedDataResult.Failure(FitnessDataDecoderError.InvalidFormat(errorMessage, e))
        }
    }

    /**
     * A Result used to express the outcome of decoding the live fitness data.
     */
    sealed class DecodedDataResult {
        data class Success(val beatsPerMinute: Int) : DecodedDataResult()
        data class Failure(val error: FitnessDataDecoderError) : DecodedDataResult()
    }

    /**
     * These extend RuntimeException so they keep their cause for logging. Here they are returned
     * inside Failure and never thrown.
     */
    sealed class FitnessDataDecoderError(message: String, cause: Throwable?) : RuntimeException(message, cause) {
        class Base64Decode(message: String, cause: Throwable? = null) : FitnessDataDecoderError(message, cause)
        class InvalidFormat(message: String, cause: Throwable? = null) : FitnessDataDecoderError(message, cause)
    }
}
