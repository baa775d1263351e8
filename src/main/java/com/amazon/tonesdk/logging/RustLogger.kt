package com.amazon.tonesdk.logging

/**
 * Allows rust logs to be delegated into JVM
 */
internal object RustLogger {

    /**
     * The native library is loaded once, when this object is first touched, before initRustLogger
     * can be called.
     */
    init {
        System.loadLibrary("tonesdkandroid")
    }

    /**
     * Hands the Logger object itself to native code, which calls back its annotated methods.
     */
    fun setupRustLogging(logger: Logger) {
        initRustLogger(logger)
    }

    private external fun initRustLogger(logger: Logger)
}
