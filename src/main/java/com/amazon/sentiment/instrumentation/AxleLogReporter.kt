/*
 * Implements Logger.Reporter by passing each tag, message and throwable unchanged to the matching
 * AxleLog level. Pass an instance to Logger.init so the module's logs go to AxleLog instead of
 * being discarded.
 */
package com.amazon.sentiment.instrumentation

import com.amazon.wellness.platform.logging.AxleLog

class AxleLogReporter : Logger.Reporter {

    override fun verbose(tag: String, log: String) {
        AxleLog.verbose(tag, log)
    }

    override fun debug(tag: String, log: String) {
        AxleLog.debug(tag, log)
    }

    override fun info(tag: String, log: String) {
        AxleLog.info(tag, log)
    }

    override fun warn(tag: String, log: String) {
        AxleLog.warn(tag, log)
    }

    override fun error(tag: String, log: String) {
        AxleLog.error(tag, log)
    }

    override fun error(tag: String, log: String, throwable: Throwable) {
        AxleLog.error(tag, log, throwable)
    }
}
