/*
 * Turns Cast framework session lifecycle callbacks into log lines and count metrics. Each callback
 * writes one log line and passes one or more metric names, along with the shared ServiceMetrics,
 * to emitCountMetric. The start-failure, end and resume-failure callbacks go through
 * emitMetricWithStatusCode, which picks the metric names from the status code. The mutable
 * contentType is the only shared state and is read only when a session starts, so callers must set
 * it before that callback for the tagged name to carry a value.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

private const val SUBTAG = "[CastSessionManagerListener]"

/**
 * Listener for cast session events that logs each event and emits count metrics for it.
 */
class CastSessionManagerListener(val metrics: ServiceMetrics) : SessionManagerListener<CastSession> {

    // appended to the session-started metric name
    var contentType: String = ""

    override fun onSessionStarting(castSession: CastSession) {
        AxleLog.debug("Playback", "$SUBTAG onSessionStarting")
        emitCountMetric(metrics, "castSession.starting")
    }

    override fun onSessionStarted(castSession: CastSession, sessionId: String) {
        AxleLog.debug("Playback", "$SUBTAG onSessionStarted with session id: $sessionId")
        emitCountMetric(metrics, "castSession.started")
        // If contentType is still empty, the name ends in a bare dot:
        // castSession.started.withContentType.
        emitCountMetric(metrics, "castSession.started.withContentType.${contentType}")
    }

    override fun onSessionStartFailed(castSession: CastSession, statusCode: Int) {
        // Failures log at error level under PlaybackCloudLogs, while routine transitions log at
        // debug level under Playback.
        AxleLog.error("PlaybackCloudLogs", "$SUBTAG Failed to start casting session with status code: ${CastStatusCodes.getStatusCodeString(statusCode)}")
        emitMetricWithStatusCode("castSession.startFailed", statusCode)
    }

    override fun onSessionEnding(castSession: CastSession) {
        AxleLog.debug("Playback", "$SUBTAG onSessionEnding")
        emitCountMetric(metrics, "castSession.ending")
    }

    override fun onSessionEnded(castSession: CastSession, statusCode: Int) {
        AxleLog.debug("Playback", "$SUBTAG onSessionEnded with status code: ${CastStatusCodes.getStatusCodeString(statusCode)}")
        emitMetricWithStatusCode("castSession.ended", statusCode)
    }

    override fun onSessionResuming(castSession: CastSession, sessionId: String) {
        AxleLog.debug("Playback", "$SUBTAG onSessionResuming with session id: $sessionId")
        emitCountMetric(metrics, "castSession.resuming")
    }

    override fun onSessionResumed(castSession: CastSession, wasSuspended: Boolean) {
        // wasSuspended changes only the log wording, so both kinds of resume share one metric
        // name.
        AxleLog.debug("Playback", "$SUBTAG onSessionResumed from previous ${if (wasSuspended) "suspension" else "saved session"}")
        emitCountMetric(metrics, "castSession.resumed")
    }

    override fun onSessionResumeFailed(castSession: CastSession, statusCode: Int) {
        AxleLog.error("PlaybackCloudLogs", "$SUBTAG Failed to resume casting session with status code: ${CastStatusCodes.getStatusCodeString(statusCode)}")
        emitMetricWithStatusCode("castSession.resumeFailed", statusCode)
    }

    override fun onSessionSuspended(castSession: CastSession, statusCode: Int) {
        AxleLog.debug("Playback", "$SUBTAG onSessionSuspended because status code: ${CastStatusCodes.getStatusCodeString(statusCode)}")
        // Unlike ended or failed sessions, the suspension code is only logged, and the metric name
        // never varies with it.
        emitCountMetric(metrics, "castSession.suspended")
    }

    // status codes 0 and 2002 count as a plain event; any other code is reported as an error with its code
    private fun emitMetricWithStatusCode(method: String, statusCode: Int) {
        if ((statusCode == 0) || (statusCode == 2002)) {
            emitCountMetric(metrics, "$method")
        } else {
            // For example, status code 7 on castSession.ended emits both
            // castSession.ended.withError and castSession.ended.withCode.7. This counts the error
            // total and a per-code breakdown.
            emitCountMetric(metrics, "$method.withError")
            emitCountMetric(metrics, "$method.withCode.${statusCode}")
        }
    }
}
