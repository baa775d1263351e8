/*
 * Wraps AxleLog with a tag fixed at construction, so callers pass only the message. Each method
 * forwards to the AxleLog call of the same level.
 */
package com.amazon.wellness.aiw.utils

import com.amazon.wellness.platform.logging.AxleLog

class TaggedAxleLogger(val tag: String) {
    fun verbose(msg: String) = AxleLog.verbose(tag, msg)

    fun debug(msg: String) = AxleLog.debug(tag, msg)

    fun info(msg: String) = AxleLog.info(tag, msg)

    fun warn(msg: String) = AxleLog.warn(tag, msg)
    fun error(msg: String) = AxleLog.error(tag, msg)
}
