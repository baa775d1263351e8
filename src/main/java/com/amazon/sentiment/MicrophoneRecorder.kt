/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM on a dedicated background thread. It hands
 * each chunk it reads to a listener, along with estimated start and end times. startRecording and
 * stopRecording switch a shared atomic flag and own the single record thread. That thread creates,
 * reads, stops and releases its own AudioRecord, and calls onStop last. The chunk buffer and the
 * previous chunk's end time are used only inside the record thread, and start, stop and
 * isRecording must be called from the thread that constructed the object.
 */
package com.amazon.sentiment

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Process
import androidx.annotation.VisibleForTesting
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

public class MicrophoneRecorder(
    private val context: Context,
    private val timestampCalculator: TimestampCalculator = TimestampCalculator()
) : AudioRecorder {

    /**
     * Captured at construction; verifyThread compares every start, stop and isRecording call
     * against it and throws on any other thread.
     */
    private val originThread = Thread.currentThread()

    /**
     * Invoked on the record thread, not the caller's thread, after the AudioRecord is released and
     * before the flag is cleared; it also runs when recording ends by itself after an error.
     */
    var onStop = {}

    /**
     * Receives the shared buffer, the count of samples read, and the chunk's start and end times;
     * it runs on the record thread and defaults to a no-op.
     */
    private var audioListener = { _: ShortArray, _: Int, _: Date, _: Date -> }

    /**
     * Unlike the other controls, this setter does not call verifyThread.
     */
    override fun setAudioListener(audioListener: (ShortArray, Int, Date, Date) -> Unit) {
        this.audioListener = audioListener
    }

    override fun startRecording() {
        // Process.setThreadPriority(int) acts on the calling thread, which is why the setter is
        // invoked from inside the record thread rather than here.
        startRecording { priority -> Process.setThreadPriority(priority) }
    }

    private val isRecording = AtomicBoolean()
    /**
     * Reused for every read and zeroed after each listener call, so a listener must copy any
     * samples it wants to keep beyond the call.
     */
    private val audioBuffer = ShortArray(AUDIO_BUFFER_SIZE)
    private var recordThread: Thread? = null

    /**
     * End time of the previous chunk, used to clamp the next chunk's start; it starts at 0 and is
     * not reset between recordings.
     */
    private var globalLastEndTimeMillis: Long = 0

    @VisibleForTesting
    internal fun startRecording(prioritySetter: (priority: Int) -> Unit) {
        verifyThread()

        // The flag is set before the thread is spawned, so a second call before the thread
        // finishes throws instead of opening a second AudioRecord.
        if (!isRecording.compareAndSet(false, true)) {
            throw IllegalStateException(
                "startRecording() cannot be called during an ongoing recording")
        }

        recordThread = thread(name = "MicrophoneRecorderThread") {
            // set priority of the current thread
            prioritySetter(Process.THREAD_PRIORITY_AUDIO)

            // Only logs and records a metric; the AudioRecord is constructed even when the format
            // is reported unsupported.
            logBufferSizeValidation(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT)

            val audioRecord = AudioRecord(
                this.getAudioSource(),
                SAMPLE_RATE,
                CHANNEL_CONFIG,
                AUDIO_FORMAT,
                AUDIO_BUFFER_SIZE_IN_BYTES
            )

            Logger.i(TAG, "AudioRecord state after creation: " + audioRecord.state)
            // An uninitialized AudioRecord is only reported here; its startRecording call below
            // then throws IllegalStateException, which the catch block handles.
            if (audioRecord.state == AudioRecord.STATE_UNINITIALIZED) {
                Metrics.recordErrorRate(
                        MetricMethod.RECORD,
                        MetricErrorName.AUDIO_RECORD_INITIALIZATION,
                        1.0
                )
            } else {
                Metrics.recordErrorRate(
                        MetricMethod.RECORD,
                        MetricErrorName.AUDIO_RECORD_INITIALIZATION,
                        0.0
                )
            }

            try {
                audioRecord.startRecording()
                while (!Thread.currentThread().isInterrupted) {
                    // May be null when the device clock time is unknown; the fallback below then
                    // derives the start from the end time.
                    val startTimestampMillis = timestampCalculator.getTimestampMillis(audioRecord)
                    // Reading into a ShortArray returns the number of shorts (samples) read, or a
                    // negative error code matched below.
                    val audioBytesRead =
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
                            audioRecord.read(
                                audioBuffer,
                                0,
                                audioBuffer.size,
                                AudioRecord.READ_BLOCKING
                            )
                        else {
                            audioRecord.read(
                                audioBuffer,
                                0,
                                audioBuffer.size
                            )
                        }
                    // Generally, `audioRecord.read` will only block until some data has been read.
                    // This is why we need to sample the timestamp before `audioRecord.read()` to get
                    // the start timestamp of this audio and sample again after `audioRecord.read()`
                    // in case blocked due to insufficient data. In this case,
                    // we approximate the audio start time by subtracting the duration based on the
                    // amount of data read from the end time.

                    val endTimestampMillis = timestampCalculator.getTimestampMillis(audioRecord)

                    // Only the end timestamp is mandatory; without it no chunk can be dated, so
                    // the loop stops and the finally block cleans up.
                    if (endTimestampMillis == null) {
                        Metrics.recordError(
                                MetricMethod.RECORD,
                                MetricErrorName.AUDIO_RECORD_GET_TIMESTAMP)
                        Logger.e(TAG,
                            "Failed to get end timestamp of audio from device microphone." +
                                " This is an unrecoverable error so ending recording")
                        break
                    }

                    when (audioBytesRead) {
                        // BAD_VALUE and INVALID_OPERATION are logged and the loop carries on with
                        // the next read.
                        AudioRecord.ERROR_BAD_VALUE -> {
                            Metrics.recordError(
                                    MetricMethod.RECORD,
                                    MetricErrorName.AUDIO_RECORD_BAD_VALUE)
                            Logger.e(TAG, "Got BAD_VALUE reading audio.")
                        }
                        AudioRecord.ERROR_INVALID_OPERATION -> {
                            Metrics.recordError(
                                    MetricMethod.RECORD,
                                    MetricErrorName.AUDIO_RECORD_INVALID_OPERATION)
                            Logger.e(TAG, "Got INVALID_OPERATION reading audio.")
                        }
                        // DEAD_OBJECT and the generic ERROR both end the recording through the
                        // finally block.
                        AudioRecord.ERROR_DEAD_OBJECT -> {
                            Metrics.recordError(
                                    MetricMethod.RECORD,
                                    MetricErrorName.AUDIO_RECORD_DEAD_OBJECT)
                            Logger.e(TAG, "AudioRecord is a dead object; terminating.")
                            break
                        }
                        AudioRecord.ERROR -> {
                            Metrics.recordError(
                                    MetricMethod.RECORD,
                                    MetricErrorName.AUDIO_RECORD_UNDEFINED)
                            Logger.e(TAG, "Undefined error when reading.")
                            break
                        }
                        else -> {
                            // Samples divided by samples per millisecond (16000 / 1000 = 16): a
                            // full 8000-sample read gives 500 ms, and integer division drops any
                            // remainder.
                            val audioDurationMillis = audioBytesRead / (SAMPLE_RATE / 1000)

                            // If the timestamp of the device clock is unknown,
                            // then approximate the audio start time of this audio chunk by
                            // subtracting the duration based on the amount of data read from
                            // the end time.
                            val audioStartTimeMillis =
                                startTimestampMillis ?: (endTimestampMillis - audioDurationMillis)
                            // Clamping keeps chunks from overlapping: an end of 10500 with 8000
                            // samples gives a start of 10000, but if the last chunk ended at 10020
                            // the start becomes 10020.
                            val approxAudioStartTimeMillis =
                                Math.max(audioStartTimeMillis, globalLastEndTimeMillis)

                            // The count tells the listener how much of the buffer is valid; a
                            // zero-sample read still arrives here with count 0.
                            audioListener(
                                    audioBuffer,
                                    audioBytesRead,
                                    Date(approxAudioStartTimeMillis.toLong()),
                                    Date(endTimestampMillis)
                            )

                            // clean up intermediate buffer to be ready for the next recording
                            audioBuffer.fill(0)
                        }
                    }
                    // Also updated after the two errors that do not stop the loop, so the next
                    // chunk is clamped against this read's end time.
                    globalLastEndTimeMillis = endTimestampMillis
                }
                // A zero illegal-state rate is recorded whenever the loop exits without an
                // exception, including the breaks on read errors.
                Metrics.recordErrorRate(
                        MetricMethod.RECORD,
                        MetricErrorName.AUDIO_RECORD_ILLEGAL_STATE,
                        0.0
                )
            } catch (e: IllegalStateException) {
                Logger.e(TAG, "Failed AudioRecording.startRecoding with message: $e")
                Metrics.recordErrorRate(
                        MetricMethod.RECORD,
                        MetricErrorName.AUDIO_RECORD_ILLEGAL_STATE,
                        1.0
                )
            } finally {
                // stop() is applied only to an initialized recorder that is still recording, and
                // release() only to an initialized one.
                if (audioRecord.state == AudioRecord.STATE_INITIALIZED &&
                    audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop()
                }
                if (audioRecord.state == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release()
                }
                onStop()
                // Clearing the flag here covers recordings that end by themselves; a later
                // stopRecording then throws because the flag is already false.
                isRecording.set(false)
            }
        }
    }

    private fun logBufferSizeValidation(sampleRate: Int, audioChannel: Int, audioEncoding: Int) {
        // getMinBufferSize returns a positive size for a supported combination and a negative
        // error code otherwise, so the sign alone picks the branch.
        val bufferSize = AudioRecord.getMinBufferSize(sampleRate, audioChannel, audioEncoding)

        // Sample rate is supported
        if (bufferSize > 0) {
            Logger.i(
                TAG, "Sample rate: $sampleRate," +
                    " audioChannel: $audioChannel, audioEncoding: $audioEncoding IS supported.")
            Metrics.recordErrorRate(
                    MetricMethod.RECORD,
                    MetricErrorName.AUDIO_RECORD_BUFFER_SIZE_CHECK,
                    0.0
            )
        } else {
            Logger.e(
                TAG,
                "Sample rate: $sampleRate," +
                    " audioChannel: $audioChannel, audioEncoding: $audioEncoding IS NOT supported."
            )
            Metrics.recordErrorRate(
                MetricMethod.RECORD,
                MetricErrorName.AUDIO_RECORD_BUFFER_SIZE_CHECK,
                1.0
            )
        }
    }

    @VisibleForTesting
    internal fun getAudioSource(): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val unprocessedSupported =
                audioManager.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED)

        // A null or "false" property selects VOICE_RECOGNITION; any other value, such as "true",
        // selects UNPROCESSED.
        return when (unprocessedSupported) {
            null, "false" -> {
                MediaRecorder.AudioSource.VOICE_RECOGNITION
            }
            else -> {
                MediaRecorder.AudioSource.UNPROCESSED
            }
        }
    }

    override fun stopRecording() {
        verifyThread()

        // The flag is cleared here, and the call then waits for the thread to exit, so a new start
        // cannot begin while the old thread is still reading or releasing its AudioRecord.
        if (!isRecording.compareAndSet(true, false)) {
            throw IllegalStateException(
                "stopRecording() cannot be called when there is no ongoing recording")
        }

        // The loop checks for the interrupt only after the current read returns. join then blocks
        // the caller until the finally block, including onStop, has finished.
        recordThread?.interrupt()
        recordThread?.join()
    }

    override fun isRecording(): Boolean {
        verifyThread()

        return isRecording.get()
    }

    private fun verifyThread() {
        if (originThread != Thread.currentThread()) {
            throw IllegalThreadStateException(
                "MicrophoneRecording can only be manipulated from the thread it was created in")
        }
    }

    private companion object {
        const val TAG = "MicrophoneRecorder"

        /**
         * At 16000 Hz there are 16 samples per millisecond. The byte size works out to 16000 / 2 =
         * 8000, and the short buffer uses the same count of 8000 samples, or 500 ms per full read.
         */
        const val SAMPLE_RATE = 16000 // In hz
        const val CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO
        const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT

        // In bytes
        const val AUDIO_BUFFER_SIZE_IN_BYTES = SAMPLE_RATE / 2

        // In shorts
        const val AUDIO_BUFFER_SIZE = AUDIO_BUFFER_SIZE_IN_BYTES
    }
}
