/*
 * Holds the handle of a native audio capsule, which can only be made by createForRawAudio after
 * the companion's init loads tonesdkandroid.
 */
package com.amazon.tonesdk.jni

import com.amazon.sentiment.NativeException
import java.util.Date

class AudioCapsule private constructor(val handle: Long) {

    companion object {
        init {
            System.loadLibrary("tonesdkandroid")
        }

        fun createForRawAudio(
            startTime: Date,
            endTime: Date,
            audio: ShortArray,
        ) = audioCapsuleFromRawAudio(startTime.time, endTime.time, audio).run {
            // Times reach native code as epoch milliseconds; an Error result becomes a thrown
            // NativeException, and a Success becomes a capsule holding its handle.
            when (this) {
                is Result.Success -> AudioCapsule(result)
                is Result.Error -> throw NativeException(errorMessage)
            }
        }

        private external fun audioCapsuleFromRawAudio(
            start_time: Long,
            end_time: Long,
            audio: ShortArray,
        ): Result<Long>

        private external fun release(
            handle: Long,
        )
    }
}
