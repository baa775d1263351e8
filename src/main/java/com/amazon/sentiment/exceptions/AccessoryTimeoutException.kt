/*
 * Exception subclass carrying only a message, with no extra fields.
 */
package com.amazon.sentiment.exceptions

class AccessoryTimeoutException(message: String) : Exception(message)
