/*
 * Exception pairing a message with a VbmDeviceErrorCode. The secondary constructor converts a
 * protocol Common.ErrorCode through VbmDeviceErrorCode.fromErrorCode.
 */
package com.amazon.sentiment.exceptions

import com.amazon.alexa.accessory.protocol.Common
import com.amazon.sentiment.connectivity.VbmDeviceErrorCode

class AccessoryResponseException(message: String, val vbmDeviceErrorCode: VbmDeviceErrorCode) : Exception(message) {
    constructor(message: String, errorCode: Common.ErrorCode) : this(message, VbmDeviceErrorCode.fromErrorCode(errorCode))
}
