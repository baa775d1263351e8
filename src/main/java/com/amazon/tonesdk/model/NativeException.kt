package com.amazon.tonesdk.model

/**
 * Exception raised if any exception is raised in the native library.
 */
class NativeException(message: String): Exception(message)
