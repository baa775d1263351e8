/*
 * Forwards leveled log calls to one replaceable Reporter. Each short method calls the matching
 * Reporter method on whatever reporter is set at that moment, and init swaps that reporter in.
 * Until init is called the NullReporter drops every message, so logs written before init are lost.
 */
package com.amazon.sentiment.instrumentation

/**
 * Minimal class for custom logs.
 *
 */
object Logger {
    private var logReporter: Reporter = NullReporter()

    /**
     * Sets the reporter that receives all logs, e.g. a NullReporter or an AxleLogReporter.
     */
    fun init(reporter: Reporter) {
        logReporter = reporter
    }

    fun v(tag: String, log: String) {
        logReporter.verbose(tag, log)
    }

    fun d(tag: String, log: String) {
        logReporter.debug(tag, log)
    }

    fun i(tag: String, log: String) {
        logReporter.info(tag, log)
    }

    fun w(tag: String, log: String) {
        logReporter.warn(tag, log)
    }

    fun e(tag: String, log: String) {
        logReporter.error(tag, log)
    }

    fun e(tag: String, log: String, throwable: Throwable) {
        logReporter.error(tag, log, throwable)
    }

    interface Reporter {
        fun verbose(tag: String, log: String)
        fun debug(tag: String, log: String)
        fun info(tag: String, log: String)
        fun warn(tag: String, log: String)
        fun error(tag: String, log: String)
        fun error(tag: String, log: String, throwable: Throwable)
    }

    /**
     * Discards every call; it is the default reporter and can also be passed to init to silence
     * logging.
     */
    class NullReporter : Reporter {
        override fun verbose(tag: String, log: String) {}
        override fun debug(tag: String, log: String) {}
        override fun info(tag: String, log: String) {}
        override fun warn(tag: String, log: String) {}
        override fun error(tag: String, log: String) {}
        override fun error(tag: String, log: String, throwable: Throwable) {}
    }
}
