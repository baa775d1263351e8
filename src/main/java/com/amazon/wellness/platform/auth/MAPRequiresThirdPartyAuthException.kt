/*
 * Failure type carrying a message and numeric code, both handed to MAPExceptionWithCode.
 */
package com.amazon.wellness.platform.auth

public class MAPRequiresThirdPartyAuthException(message: String, code: Int) : MAPExceptionWithCode(message, code)
