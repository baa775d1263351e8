/*
 * Unchecked base of the MAP error exceptions, holding MAP's numeric error code.
 */
package com.amazon.wellness.platform.auth

public abstract class MAPExceptionWithCode(message: String, public val code: Int) : RuntimeException(message)
