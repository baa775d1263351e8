/*
 * Models the three results of handling down-channel data, each tagged with a metrics outcome code.
 * Success and NoDataInStore both wrap a FitnessDownChannelData that is always in RCD format.
 * NoDataInStore sends an empty payload with the supplied token. Error holds a Throwable and a
 * caller-chosen code.
 */
package com.amazon.wellness.connectivity.downchannel

import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import com.amazon.alexa.accessory.protocol.Fitness.FitnessDataFormat
import com.amazon.alexa.accessory.streams.control.ControlStreamResponseError
import com.amazon.wellness.connectivity.downchannel.storage.SyncDetails

/**
 * Represents the outcome of handling down channel data.
 */
internal sealed class Outcome(
  val code: DeviceDownChannelHandlerMetrics.OutcomeCode
) {

  internal class Success(
    val personId: String,
    val traceId: String,
    val syncDetails: SyncDetails,
    responsePayload: ByteArray,
    nextContinuationToken: ByteArray?
  ) : Outcome(DeviceDownChannelHandlerMetrics.OutcomeCode.SUCCESS) {

    /**
     * Built once at construction, and the format is RCD whatever the synced device type.
     */
    val result = FitnessDownChannelData(
      FitnessDataFormat.FITNESS_DATA_FORMAT_RCD,
      responsePayload,
      nextContinuationToken
    )

    /**
     * Prints tokens and the full payload as hex, and a null token prints as "null".
     */
    override fun toString(): String {
      return "Outcome.Success(" +
        "traceId = $traceId, " +
        "format = ${result.format.name}, " +
        "originalSync.deviceType = ${syncDetails.deviceType}, " +
        "originalSync.upChannelContinuationToken = ${syncDetails.continuationToken?.toHexString()}, " +
        "nextContinuationToken = ${result.continuationToken?.toHexString()}, " +
        "payload = ${result.payload.toHexString()})"
    }
  }

  internal class NoDataInStore(
    reflectedContinuationToken: ByteArray?
  ) : Outcome(DeviceDownChannelHandlerMetrics.OutcomeCode.NO_DATA_IN_STORE) {

    /**
     * The payload is empty and the returned token is exactly the one passed in.
     */
    val result = FitnessDownChannelData(
      FitnessDataFormat.FITNESS_DATA_FORMAT_RCD, ByteArray(0),
      reflectedContinuationToken
    )

    override fun toString(): String {
      return "Outcome.NoDataInStore(" +
        "format = ${result.format.name}, " +
        "nextContinuationToken = ${result.continuationToken?.toHexString()})"
    }
  }

  internal class Error(
    val cause: Throwable,
    code: DeviceDownChannelHandlerMetrics.OutcomeCode
  ) : Outcome(code) {

    /**
     * Wraps the message, protocol ErrorCode and optional cause in a ControlStreamResponseError, so
     * Error.cause is that wrapper.
     */
    internal constructor(
      errorMessage: String,
      responseErrorCode: ErrorCode,
      code: DeviceDownChannelHandlerMetrics.OutcomeCode,
      cause: Throwable? = null
    ) : this(
      ControlStreamResponseError(
        errorMessage,
        cause,
        responseErrorCode
      ),
      code
    )
  }
}
