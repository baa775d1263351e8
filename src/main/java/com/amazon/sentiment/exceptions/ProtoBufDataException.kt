/*
 * Exception subclass with a message and no extra data fields.
 */
package com.amazon.sentiment.exceptions

class ProtoBufDataException(message: String) : Exception(message)
