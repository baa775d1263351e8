/*
 * An Exception that carries only a message and no cause.
 */
package com.amazon.sentiment

public class NativeException(message: String): Exception(message) {}
