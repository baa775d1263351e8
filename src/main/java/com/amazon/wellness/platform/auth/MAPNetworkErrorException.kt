/*
 * Raised by deferredCallback when MAP reports a NETWORK_ERROR failure.
 */
package com.amazon.wellness.platform.auth

public class MAPNetworkErrorException(message: String, code: Int) : MAPExceptionWithCode(message, code)
