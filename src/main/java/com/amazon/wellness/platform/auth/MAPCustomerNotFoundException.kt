/*
 * Raised by deferredCallback when MAP reports the customer not found.
 */
package com.amazon.wellness.platform.auth

public class MAPCustomerNotFoundException(message: String, code: Int) : MAPExceptionWithCode(message, code)
