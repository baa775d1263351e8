/*
 * Wraps AxleLog so that each insights message is logged under the common INSIGHTS_TAG, with this
 * instance's own tag put at the front of the message text.
 */
package com.amazon.wellness.insights

import com.amazon.wellness.platform.logging.AxleLog

/**
 * Internal logger for Insights.
 */
class InsightsLogger(private val tag: String) {

    @Suppress("unused")
    fun v(message: String) {
        AxleLog.verbose(INSIGHTS_TAG, "$tag: $message")
    }

    @Suppress("unused")
    fun d(message: String) {
        AxleLog.debug(INSIGHTS_TAG, "$tag: $message")
    }

    @Suppress("unused")
    fun i(message: String) {
        AxleLog.info(INSIGHTS_TAG, "$tag: $message")
    }

    /**
     * When e is non-null, the let block logs with the throwable attached; otherwise the elvis
     * branch logs the message without one.
     */
    fun e(message: String, e: Throwable? = null) {
        e?.let {
            AxleLog.error(INSIGHTS_TAG, "$tag: $message", e)
        } ?: AxleLog.error(INSIGHTS_TAG, "$tag: $message")
    }
}
