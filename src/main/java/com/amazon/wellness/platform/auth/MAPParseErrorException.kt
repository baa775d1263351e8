/*
 * Raised by deferredCallback for PARSE_ERROR, which is also its lookup fallback.
 */
package com.amazon.wellness.platform.auth

public class MAPParseErrorException(message: String, code: Int) : MAPExceptionWithCode(message, code)
