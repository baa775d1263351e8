/*
 * Unchecked error that poll throws once every attempt has thrown.
 */
package com.amazon.wellness.platform.util

class PollingFunctionException(message: String): RuntimeException(message)
