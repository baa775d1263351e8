/*
 * Wraps a Logger so each message goes out under one fixed tag, with a scope prefix in front. The
 * prefix is normalized once at construction, and each method then forwards to the delegate's
 * method of the same level.
 */
package com.amazon.wellness.connectivity

import kotlin.text.endsWith

private const val PREFIX_SEPARATOR = ": "

class ScopedLogger(
    private val delegate: Logger,
    private val scopeTag: String,
    scopePrefix: String
    ): PlainLogger {

    /**
     * For example, "Sync" becomes "Sync: " and "Sync: " stays as it is. "Sync:" becomes "Sync:: ",
     * and an empty prefix stays empty, so messages are sent unchanged.
     */
    private val scopePrefix = if(scopePrefix.isNotEmpty() && !scopePrefix.endsWith(PREFIX_SEPARATOR)) { scopePrefix + PREFIX_SEPARATOR } else { scopePrefix }

    fun verbose(message: String) {
        delegate.verbose(tag = scopeTag, msg = scopePrefix + message)
    }

    override fun debug(message: String) {
        delegate.debug(tag = scopeTag, msg = scopePrefix + message)
    }

    override fun info(message: String) {
        delegate.info(tag = scopeTag, msg = scopePrefix + message)
    }

    override fun warn(message: String) {
        delegate.warn(tag = scopeTag, msg = scopePrefix + message)
    }

    override fun error(message: String) {
        delegate.error(tag = scopeTag, msg = scopePrefix + message)
    }

    override fun error(message: String, cause: Throwable) {
        delegate.error(tag = scopeTag, msg = scopePrefix + message, cause = cause)
    }
}
