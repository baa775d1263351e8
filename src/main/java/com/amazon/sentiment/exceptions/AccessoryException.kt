/*
 * Exception subclass that carries only a message string.
 */
package com.amazon.sentiment.exceptions

class AccessoryException(message: String) : Exception(message) {
}
