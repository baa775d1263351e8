/*
 * Wraps the session, segment, upload-parameter and accessory-capture stores behind one object that
 * callers use by session id. Reads turn the persistor's id and session pairs into SessionWithId
 * values. Aggregation scans every session in a time range for the extremes of positivity and
 * energy. Deletion depends on the session's upload state, and only queued sessions have their data
 * removed from each store. Force completion reads a session, changes its status and writes it
 * back, so it depends on read returning an object that update then saves.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.common.MlisUploadState
import com.amazon.sentiment.common.Segment
import com.amazon.sentiment.common.Session
import com.amazon.sentiment.common.SessionStatus
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.AccessoryCaptureDataManager
import com.amazon.sentiment.persistence.SessionPersistor
import com.amazon.sentiment.persistence.datamart.UploadParamDataManager
import java.io.File

class SessionDataManager(private val context: Context) {
    private val sessionPersistor: SessionPersistor = SessionPersistor.getInstance(context)
    private val segmentPersistor: SegmentPersistor = SegmentPersistor.getInstance(context)
    /**
     * These two managers are created new for each SessionDataManager, while the session and
     * segment persistors come from getInstance.
     */
    private val uploadParamDataManager: UploadParamDataManager = UploadParamDataManager(context)
    private val accessoryCaptureDataManager: AccessoryCaptureDataManager =
        AccessoryCaptureDataManager(context)

    fun getAllSessions(): List<SessionWithId> {
        return sessionPersistor.getAllSessions().map { SessionWithId(it.first, it.second) }
    }

    fun getSessions(startTimeMillis: Long, endTimeMillis: Long, limit: Int): List<SessionWithId> {
        return sessionPersistor.getSessions(startTimeMillis, endTimeMillis, limit)
            .map { SessionWithId(it.first, it.second) }
    }

    fun getSession(sessionId: String): SessionWithId? {
        return sessionPersistor.read(sessionId)?.let {
            SessionWithId(sessionId, it)
        }
    }

    fun getSessionCount(startTimeMillis: Long, endTimeMillis: Long): Int {
        return sessionPersistor.getSessionCount(startTimeMillis, endTimeMillis)
    }

    /**
     * Passes Int.MAX_VALUE as the limit so every session in the range counts. For example, A
     * (positivity 0.8, energy 0.2) and B (positivity 0.1, energy 0.9) give mostPositive A,
     * mostNegative B, highestEnergy B and lowestEnergy A. On ties, maxByOrNull and minByOrNull
     * keep the first match in list order.
     */
    fun getAggregatedSessionsData(startTimeMillis: Long, endTimeMillis: Long): AggregatedSessionData? {
        val sessions = sessionPersistor.getSessions(startTimeMillis, endTimeMillis, Int.MAX_VALUE)
        val mostPositiveSession = sessions.maxByOrNull { it.second.positivity }
        val mostNegativeSession = sessions.minByOrNull { it.second.positivity }
        val mostExcitedSession = sessions.maxByOrNull { it.second.energy }
        val mostAnxiousSession = sessions.minByOrNull { it.second.energy }

        // The four results are null together exactly when the range has no sessions, so this check
        // amounts to an emptiness test that leads to the null return.
        if (mostPositiveSession != null && mostNegativeSession != null
            && mostExcitedSession != null && mostAnxiousSession != null) {
            return AggregatedSessionData(
                descriptorFlags = mostPositiveSession.second.descriptorFlags,
                mostNegative = SimpleSessionData(
                    sessionId = mostNegativeSession.first,
                    timeMillis = mostNegativeSession.second.startTimestamp
                ),
                mostPositive = SimpleSessionData(
                    sessionId = mostPositiveSession.first,
                    timeMillis = mostPositiveSession.second.startTimestamp
                ),
                lowestEnergy = SimpleSessionData(
                    sessionId = mostAnxiousSession.first,
                    timeMillis = mostAnxiousSession.second.startTimestamp
                ),
                highestEnergy = SimpleSessionData(
                    sessionId = mostExcitedSession.first,
                    timeMillis = mostExcitedSession.second.startTimestamp
                )
            )
        }

        return null
    }

    fun getSegmentsBySessionId(sessionId: String): List<SegmentWithId> {
        return segmentPersistor.getSegmentsBySessionId(sessionId).map { SegmentWithId(it.first, it.second) }
    }

    fun getPendingSessionsCreatedBeforeCutoff(
        cutoffTimestamp: Long
    ): List<SessionWithId> {
        // The range starts at 0L, so every PENDING session that began before the cutoff is
        // included, however old it is.
        return sessionPersistor
            .getSessionsByStatus(
                0L,
                cutoffTimestamp,
                SessionStatus.PENDING
            )
            .map { SessionWithId(it.first, it.second) }
    }

    /**
     * Deletes a queued session with the given id, along with its audio segments, its external accessory
     * capture data and its upload journal.
     *
     * @return [SessionDeletionResult] indicating whether the session was deleted entirely or not and why
     */
    fun deleteSession(sessionId: String): SessionDeletionResult {
        val session = sessionPersistor.read(sessionId)
        val result = if (session != null) {
            // Only the QUEUED branch removes anything. UPLOADING and UPLOADED leave all stores
            // untouched and return a result that names the reason.
            when (session.mlisUploadState) {
                MlisUploadState.UPLOADING -> {
                    Metrics.recordError(MetricMethod.PERSIST, MetricErrorName.ATTEMPT_DELETE_CURRENTLY_UPLOADING)
                    SessionDeletionResult.Uploading
                }
                MlisUploadState.QUEUED -> {
                    // This error metric is recorded even though the deletion then goes ahead.
                    Metrics.recordError(MetricMethod.PERSIST, MetricErrorName.ATTEMPT_DELETE_QUEUED)
                    val sessionDeleteNum = sessionPersistor.delete(sessionId)
                    // A count of zero means the session row was already gone. It is logged, and
                    // the segments, captures and journal are still cleaned up.
                    if (sessionDeleteNum == 0) {
                        Logger.w("SessionDataManager", "Tried to delete queued session $sessionId from persistor, but couldn't find it.")
                    }
                    segmentPersistor.deleteBySessionId(sessionId)
                    accessoryCaptureDataManager.deepDeleteAccessoryCaptureBySessionId(sessionId)
                    val uploadParam = uploadParamDataManager.getConfigForSession(sessionId)
                    if (uploadParam != null) {
                        // The journal is removed before its config because the config holds the
                        // only path to it. Deleting the config first would leave the journal
                        // unreachable.
                        val journalFile = File(uploadParam.journalPath)
                        if (journalFile.exists()) {
                            journalFile.deleteRecursively()
                        }
                        // The delete is keyed by the config's own sessionId, not by the method
                        // argument.
                        uploadParamDataManager.deleteConfig(uploadParam.sessionId)
                    }
                    SessionDeletionResult.Deleted
                }
                MlisUploadState.UPLOADED -> {
                    Metrics.recordError(MetricMethod.PERSIST, MetricErrorName.ATTEMPT_DELETE_ALREADY_UPLOADED)
                    SessionDeletionResult.Uploaded(session.mlisUploadId ?: "")
                }
                else -> {
                    // Any other upload state reports Deleted without removing anything from the
                    // stores.
                    SessionDeletionResult.Deleted
                }
            }
        } else {
            // A missing session is reported as Deleted, so callers treat it as already gone. The
            // metric still records the attempt.
            Metrics.recordError(MetricMethod.PERSIST, MetricErrorName.ATTEMPT_DELETE_SESSION_NONEXISTENT)
            SessionDeletionResult.Deleted
        }
        return result
    }

    fun softDeleteSession(sessionId: String): SessionDeletionResult {
        // This method never checks the upload state, and it returns Deleted even when softDelete
        // matched nothing.
        val sessionDeleteNum = sessionPersistor.softDelete(sessionId)
        if (sessionDeleteNum == 0) {
            Logger.w("SessionDataManager", "Tried to soft delete queued session $sessionId from persistor, but couldn't find it.")
        }
        return SessionDeletionResult.Deleted
    }

    fun updateSession(sessionId: String, newSession: Session) {
        sessionPersistor.update(sessionId = sessionId, newSession = newSession)
    }

    /**
     * Marks a pending session as a normal session, completing it manually.
     */
    fun forceCompleteSession(
        pendingSessionId: String,
    ) {
        // When the session is not found, the method only logs and records a metric. It throws
        // nothing and never creates the session.
        sessionPersistor.read(pendingSessionId)?.let { session ->
            session.status = SessionStatus.NORMAL
            sessionPersistor.update(pendingSessionId, session)
        } ?: run {
            Logger.e("SessionDataManager", "Attempt to force complete pending session $pendingSessionId failed - session not found")
            Metrics.recordError(
                MetricMethod.PERSIST,
                MetricErrorName.PENDING_SESSION_READ_NOT_FOUND_FLUSH_MANUAL_MODE
            )
        }
    }
}
