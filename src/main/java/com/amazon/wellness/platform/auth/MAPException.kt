/*
 * deferredCallback's fallback for MAP error codes without a dedicated subclass.
 */
package com.amazon.wellness.platform.auth

public class MAPException(message: String, code: Int) : MAPExceptionWithCode(message, code)
