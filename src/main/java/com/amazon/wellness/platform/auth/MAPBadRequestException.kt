/*
 * Raised by deferredCallback when MAP reports a BAD_REQUEST error code.
 */
package com.amazon.wellness.platform.auth

public class MAPBadRequestException(message: String, code: Int) : MAPExceptionWithCode(message, code)
