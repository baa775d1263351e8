/*
 * Exception carrying only a message, raised by the array helpers and calculateSTD on bad input.
 */
package com.amazon.wellness.aiwAlgorithms.utils

class AiwRuntimeError(message: String) : Exception(message)
