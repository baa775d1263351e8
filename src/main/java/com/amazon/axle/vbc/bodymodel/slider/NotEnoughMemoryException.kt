/*
 * Exception subclass carrying only a caller-supplied message, with no extra fields.
 */
package com.amazon.axle.vbc.bodymodel.slider

class NotEnoughMemoryException(message: String) : Exception(message)
