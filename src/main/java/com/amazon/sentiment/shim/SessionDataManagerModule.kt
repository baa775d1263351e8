/*
 * Bridges JavaScript calls to a SessionDataManager and a DatamartUploadServiceWrapper, both built
 * from the React context when the module is constructed. Query methods receive JavaScript numbers
 * as Doubles and truncate them to Long. They ask the manager for sessions, segments, counts or
 * aggregates, and convert each returned record with toWritableMap into a React array or map before
 * resolving the promise. The delete methods resolve with the converted result of the manager call.
 * The two upload methods hand the promise itself to the wrapper. The query and delete methods here
 * call only resolve, never reject.
 */
package com.amazon.sentiment.shim

import com.amazon.sentiment.SessionDataManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

/**
 * SessionDataManagerModule exposes the SessionDataManager and the Datamart upload controls
 * to JavaScript.
 */
class SessionDataManagerModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    companion object {
        private const val LOG_TAG = "SessionDataManagerModule"
    }

    /**
     * Created once for each module instance, and every query and delete method reads through this
     * same manager.
     */
    val dataManager = SessionDataManager(reactContext)
    /**
     * The upload methods pass their promise straight through, so whether it resolves or rejects
     * depends on this wrapper.
     */
    val datamartUploadService = DatamartUploadServiceWrapper(reactContext)

    @ReactMethod
    fun getAllSessions(promise: Promise) {
        val sessions = dataManager.getAllSessions()
        val result = Arguments.createArray()
        sessions.forEach { session -> result.pushMap(session.toWritableMap()) }
        promise.resolve(result)
    }

    @ReactMethod
    fun getSessionsByTime(startTime: Double, endTime: Double, size: Int, promise: Promise) {
        // toLong drops any fraction, so a JavaScript time of 1500.7 reaches the manager as 1500,
        // while size is forwarded as given.
        val sessions = dataManager.getSessions(startTime.toLong(), endTime.toLong(), size)
        val array = Arguments.createArray()
        sessions.forEach { sessionWithId -> array.pushMap(sessionWithId.toWritableMap()) }
        promise.resolve(array)
    }

    @ReactMethod
    fun getSession(sessionId: String, promise: Promise) {
        val sessionWithId = dataManager.getSession(sessionId)
        // When the manager returns null for an unknown id, JavaScript receives null instead of a
        // rejection.
        promise.resolve(if (sessionWithId == null) null else sessionWithId.toWritableMap())
    }

    @ReactMethod
    fun getSessionCount(startTime: Double, endTime: Double, promise: Promise) {
        promise.resolve(dataManager.getSessionCount(startTime.toLong(), endTime.toLong()))
    }

    @ReactMethod
    fun getSegmentsBySessionId(sessionId: String, promise: Promise) {
        val segmentsWithId = dataManager.getSegmentsBySessionId(sessionId)
        val array = Arguments.createArray()
        segmentsWithId.forEach { segment -> array.pushMap(segment.toWritableMap()) }
        promise.resolve(array)
    }

    @ReactMethod
    fun getAggregatedSessionsData(startTime: Double, endTime: Double, promise: Promise) {
        val aggregatedSessionData = dataManager.getAggregatedSessionsData(startTime.toLong(), endTime.toLong())
        // A null aggregate from the manager is resolved as null, so JavaScript must handle an
        // empty result itself.
        promise.resolve(if (aggregatedSessionData == null) null else aggregatedSessionData.toWritableMap())
    }

    @ReactMethod
    fun deleteSession(sessionId: String, promise: Promise) {
        val deleted = dataManager.deleteSession(sessionId)
        promise.resolve(deleted.toWritableMap())
    }

    @ReactMethod
    fun softDeleteSession(sessionId: String, promise: Promise) {
        val softDeleted = dataManager.softDeleteSession(sessionId)
        promise.resolve(softDeleted.toWritableMap())
    }

    @ReactMethod
    fun scheduleUploadOfAllSessions(promise: Promise) {
        // Returns without settling the promise here, because the wrapper is responsible for
        // resolving or rejecting it.
        datamartUploadService.runAllJobs(promise)
    }

    @ReactMethod
    fun disableAllDatamartUpload(promise: Promise) {
        datamartUploadService.disableDatamart(promise)
    }

    /**
     * Required by React Native:
     * This name is used to access this native module from JavaScript
     */
    override fun getName(): String = "SessionDataManager"
}
