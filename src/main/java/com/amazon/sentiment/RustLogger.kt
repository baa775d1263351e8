package com.amazon.sentiment

import com.amazon.sentiment.instrumentation.Logger

/** JNI bridge that hands a [Logger] to the native library for its logging. */
object RustLogger {
    init {
        // The native library must load before any external function on this object is called.
        System.loadLibrary("sentiment")
    }

    fun setupRustLogging(logger: Logger) {
        initRustLogger(logger)
    }

    /**
     * The native side keeps this Logger and uses it for its own log output.
     */
    private external fun initRustLogger(logger: Logger)
}
