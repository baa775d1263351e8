package com.amazon.tonesdk.logging

import com.amazon.sentiment.common.InvokedFromRust

/**
 * Configured by library users by using init(). Passed to Rust layer in RustLogger.
 * Functions are invoked from Rust layer.
 */
internal object Logger {

    /**
     * Starts as a no-op logger in init, so calls made before init() are dropped rather than
     * failing on an unset lateinit.
     */
    private lateinit var delegateLogger: TaggedLogger
    private const val tag = "ToneSDK"

    init {
        delegateLogger = NoopLogger()
    }

    fun init(logger: TaggedLogger) {
        delegateLogger = logger
    }

    @InvokedFromRust
    fun verbose(message: String) {
        // Every level, warn and error included, forwards to verbose with the fixed tag, so the
        // delegate cannot tell levels apart.
        delegateLogger.verbose(tag, message)
    }

    fun debug(message: String) {
        delegateLogger.verbose(tag, message)
    }

    fun info(message: String) {
        delegateLogger.verbose(tag, message)
    }

    @InvokedFromRust
    fun warn(message: String) {
        delegateLogger.verbose(tag, message)
    }

    fun error(message: String) {
        delegateLogger.verbose(tag, message)
    }
}
