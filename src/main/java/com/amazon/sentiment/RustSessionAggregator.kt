/*
 * Aggregates segments into a session through the native library, loaded when the object is first
 * used. Only each segment's native handle crosses to Rust, and the returned Result is unwrapped,
 * turning an error into a NativeException.
 */
package com.amazon.sentiment

import com.amazon.sentiment.common.Segment
import com.amazon.sentiment.common.Session
import com.amazon.sentiment.instrumentation.Logger

/** JNI implementation of a [SessionAggregator]. */
object RustSessionAggregator : SessionAggregator {
    init {
        System.loadLibrary("sentiment")
    }

    private external fun aggregateSegments(segmentHandles: LongArray): Result<Session>

    override fun aggregateSessionFromSegments(segments: Array<Segment>): Session {
        // Only the native handles of the segments are passed to Rust.
        val handles = LongArray(segments.size) { i -> segments[i].handle }
        Logger.d(TAG, "Passing ${handles.size} segments to Rust aggregator")

        val sessionResult = aggregateSegments(handles)
        Logger.d(TAG, "Session aggregate returned $sessionResult")
        // This unwraps the same way as Result.getOrThrow, returning the session or throwing with
        // the native error message.
        return when (sessionResult) {
            is Result.Success -> sessionResult.result
            is Result.Error -> throw NativeException(sessionResult.errorMessage)
        }
    }

    private const val TAG = "RustSessionAggregator"
}
