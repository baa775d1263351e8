/*
 * Raised by deferredCallback when MAP reports the account already registered.
 */
package com.amazon.wellness.platform.auth

public class MAPAccountAlreadyRegisteredException(message: String, code: Int) : MAPExceptionWithCode(message, code)
