/*
 * Adapts the camera library's ICameraLogger interface onto AxleLog, passing each tag and message
 * through unchanged at the matching level.
 */
package com.amazon.wellness.aiw.utils

import com.amazon.vf.camera.logger.ICameraLogger
import com.amazon.wellness.platform.logging.AxleLog

class CameraLoggerAdapter : ICameraLogger {
    override fun debug(TAG: String, LOG: String) {
        AxleLog.debug(TAG, LOG)
    }

    override fun error(TAG: String, LOG: String) {
        AxleLog.error(TAG, LOG)
    }

    /**
     * A null throwable falls back to the two-argument error, so this method never passes null to
     * AxleLog.
     */
    override fun error(TAG: String, LOG: String, tr: Throwable?) {
        if (tr != null) {
            AxleLog.error(TAG, LOG, tr)
        } else {
            error(TAG, LOG)
        }
    }

    /**
     * Only the first entry of the map is logged, as "key : value". An empty map makes first()
     * throw NoSuchElementException.
     */
    fun error(TAG: String, LOG: Map<String, Any>, tr: Throwable?) {
        val key = LOG.keys.first()
        error(TAG, "$key : ${LOG[key]}", tr)
    }

    override fun info(TAG: String, LOG: String) {
        AxleLog.info(TAG, LOG)
    }

    fun verbose(TAG: String, LOG: String) {
        AxleLog.verbose(TAG, LOG)
    }

    override fun warn(TAG: String, LOG: String) {
        AxleLog.warn(TAG, LOG)
    }
}
