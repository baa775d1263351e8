package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.protocol.Common

/**
 * Mapping for Voice Biometrics encapsulation of Amazon Accessory protocol Errors
 *
 * @property SUCCESS - no error
 * @property BUSY - operation is currently in progress
 * @property INTERNAL - internal error within the accessory software
 * @property UNSUPPORTED - internal error within the accessory hardware or subsystems
 * @property USER_CANCELLED - current operation has been cancelled by user
 * @property NOT_FOUND - resource could not be found
 * @property INVALID - invalid command or parameter passed
 * @property UNKNOWN - unknown command, state, or other error
 * @property DISCONNECTED - VBM EndpointProvider was disconnected
 */
enum class VbmDeviceErrorCode {
  /**
   * The order of the constants sets ordinal and compareTo, so appending is safer than inserting.
   */
  SUCCESS,
  BUSY,
  INTERNAL,
  UNSUPPORTED,
  USER_CANCELLED,
  NOT_FOUND,
  INVALID,
  UNKNOWN,
  /**
   * Has no accessory counterpart; fromErrorCode never returns it.
   */
  DISCONNECTED;


  companion object {
    /**
     * Map an Amazon Accessory Error code to a Voice Biometrics error
     * @param errorCode - [Common.ErrorCode]
     * @return [VbmDeviceErrorCode] - error code mapped from a [Common.ErrorCode]
     */
    fun fromErrorCode(errorCode: Common.ErrorCode): VbmDeviceErrorCode {
      // Exhaustive over the protobuf enum, so a new ErrorCode value breaks compilation here until
      // mapped.
      return when (errorCode) {
        Common.ErrorCode.NOT_FOUND -> NOT_FOUND
        Common.ErrorCode.SUCCESS -> SUCCESS
        Common.ErrorCode.UNKNOWN -> UNKNOWN
        Common.ErrorCode.INTERNAL -> INTERNAL
        Common.ErrorCode.UNSUPPORTED -> UNSUPPORTED
        Common.ErrorCode.USER_CANCELLED -> USER_CANCELLED
        Common.ErrorCode.INVALID -> INVALID
        Common.ErrorCode.BUSY -> BUSY
        // UNRECOGNIZED is what protobuf gives for wire values this build does not know; they are
        // folded into UNKNOWN.
        Common.ErrorCode.UNRECOGNIZED -> UNKNOWN
      }
    }
  }
}
