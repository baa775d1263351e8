package com.amazon.wellness.encryption

import java.io.FileNotFoundException

/**
 * This is the base type that callers can catch to handle every file manager failure.
 */
open class FileManagerException : Exception {
    constructor(errorMessage: String) : super(errorMessage)

    constructor(errorMessage: String, ex: Throwable?) : super(errorMessage, ex)

    /**
     * Signals an error associated with attempting to access or open a file that does not exist, or
     * can't be accessed.
     *
     * @property message the description of the exception.
     * @property cause the cause ([Throwable]) that triggered this error.
     */
    class FileNotFound(errorMessage: String, cause: FileNotFoundException) : FileManagerException(errorMessage, cause)

    /**
     * Signals an error associated with attempting to create a file when there the file exists already.
     *
     * @property message the description of the exception.
     * @property cause the cause ([Throwable]) that triggered this error. It defaults to null.
     */
    class FileAlreadyExists(errorMessage: String, ex: Throwable? = null) : FileManagerException(errorMessage, ex)

    /**
     * Signals an error associated with the interaction between the Kernel and the
     * app, or a related IO operation.
     *
     * @property message the description of the exception.
     * @property cause the cause ([Throwable]) that triggered this error.
     */
    class IOException(errorMessage: String, cause: java.io.IOException) : FileManagerException(errorMessage, cause)

    /**
     * Signals an error associated with an encryption operation.
     *
     * @property message the description of the exception.
     * @property cause the cause ([Throwable]) that triggered this error. It defaults to null.
     */
    class EncryptError(errorMessage: String, ex: Throwable? = null) : FileManagerException(errorMessage, ex)

    /**
     * Signals an error associated with an decryption operation.
     *
     * @property message the description of the exception.
     * @property cause the cause ([Throwable]) that triggered this error. It defaults to null.
     */
    class DecryptError(errorMessage: String, ex: Throwable? = null) : FileManagerException(errorMessage, ex)
}
