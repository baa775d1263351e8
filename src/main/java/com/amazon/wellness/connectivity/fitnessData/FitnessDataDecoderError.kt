/*
 * Names the four ways FitnessDataDecoder rejects input: base64 decoding, header parsing, event
 * parsing and CRC mismatch. Each extends RuntimeException with an optional cause, but the decoder
 * returns them inside Failure results instead of throwing.
 */
package com.amazon.wellness.connectivity.fitnessData

/**
 * List of all errors returned by [FitnessDataDecoder].
 */
sealed class FitnessDataDecoderError(message: String, cause: Throwable?) : RuntimeException(message, cause) {
  class Base64Decode(message: String, cause: Throwable? = null) : FitnessDataDecoderError(message, cause)
  class InvalidHeader(message: String, cause: Throwable? = null) : FitnessDataDecoderError(message, cause)
  class InvalidFormat(message: String, cause: Throwable? = null) : FitnessDataDecoderError(message, cause)
  class InvalidCrc(message: String, cause: Throwable? = null) : FitnessDataDecoderError(message, cause)
}
