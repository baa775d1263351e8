package com.amazon.wellness.encryption.key

/** Exception thrown when key wrapping or unwrapping operations fail. */
class KeyWrapException(message: String, cause: Throwable? = null) :
    Exception(message, cause)
