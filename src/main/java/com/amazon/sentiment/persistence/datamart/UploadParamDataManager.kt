/*
 * Wraps the instance returned by UploadParamPersistor.getInstance and turns its row counts into
 * booleans: each update reports success only when exactly one row changed. createUploadConfig
 * looks up the session first, so repeated calls for the same session do not insert again.
 */
package com.amazon.sentiment.persistence.datamart

import android.content.Context

class UploadParamDataManager(context: Context) {
    private val uploadParamPersistor: UploadParamPersistor = UploadParamPersistor.getInstance(context)

    fun createUploadConfig(datamartUploadParam: DatamartUploadParam): Boolean {
        val existingSessionId = uploadParamPersistor.retrieveBySessionId(datamartUploadParam.sessionId)
        // A null lookup means there is no record yet; an existing record returns true untouched,
        // even if its fields differ from the argument.
        if (existingSessionId == null) {
            return uploadParamPersistor.create(datamartUploadParam)
        }
        return true
    }

    fun getConfigForSession(sessionId: String): DatamartUploadParam? {
        return uploadParamPersistor.retrieveParamForSessionId(sessionId)
    }

    fun deleteConfig(sessionId: String): Boolean {
        // Zero rows (unknown session) and more than one row both yield false.
        return uploadParamPersistor.delete(sessionId) == 1
    }

    fun restoreConfig(sessionId: String): Boolean {
        return uploadParamPersistor.restore(sessionId) == 1
    }

    fun updateContinuousImprovementStatus(sessionId: String, status: ContinuousImprovementStatus): Boolean {
        return uploadParamPersistor.updateContinuousImprovementStatus(sessionId, status) == 1
    }

    fun updateContinuousImprovementSegmentMetadata(
        sessionId: String,
        ciSegmentStartTimestamp: Long,
        ciSegmentDurationMillis: Long
    ): Boolean {
        return uploadParamPersistor.updateContinuousImprovementSegmentMetadata(
            sessionId,
            ciSegmentStartTimestamp,
            ciSegmentDurationMillis
        ) == 1
    }
}
