/*
 * Raised by deferredCallback when the MAP operation was cancelled.
 */
package com.amazon.wellness.platform.auth

public class MAPOperationCancelledException(message: String, code: Int) : MAPExceptionWithCode(message, code)
