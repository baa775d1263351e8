package com.amazon.sentiment

import android.media.AudioRecord
import android.media.AudioTimestamp
import android.os.Build
import android.os.SystemClock
import com.amazon.sentiment.instrumentation.Logger
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Generates wall clock timestamps from the timestamps retrieved from [AudioRecord]s.
 *
 * Audio timestamps are measured on the boot clock, so this class keeps the offset between the
 * wall clock and the boot clock in order to convert them to wall clock time.
 */
class TimestampCalculator {
    /**
     * Sampled once at construction, so a later wall-clock change or drift is not reflected in
     * converted timestamps until a new instance is made.
     */
    private val timeOffset = generateWallClockBootClockOffset()

    /**
     * Gets the timestamp of the recorded audio in milliseconds since the Unix epoch.
     *
     * On Android Nougat+ (API 24+), this API queries the audio timestamp reported by the
     * [AudioRecord]. Otherwise, this API uses the elapsed realtime reported by the device.
     *
     * @param audioRecord The [AudioRecord] for which we are getting the raw audio timestamp.
     * @return The audio sample timestamp in milliseconds since the Unix epoch, or null if an error
     *         has occurred.
     */
    fun getTimestampMillis(audioRecord: AudioRecord): Long? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val timestamp = AudioTimestamp()
            when (val status = audioRecord.getTimestamp(timestamp, AudioTimestamp.TIMEBASE_BOOTTIME)) {
                // Offset is added in nanoseconds before the single conversion; e.g. boot time
                // 5_000_000_000 ns plus offset 1_700_000_000_000_000_000 ns gives
                // 1_700_000_005_000 ms.
                AudioRecord.SUCCESS -> TimeUnit.NANOSECONDS.toMillis(
                    timestamp.nanoTime + timeOffset
                )
                AudioRecord.ERROR_INVALID_OPERATION -> {
                    Logger.w(
                        TAG,
                        "Failed to get timestamp from device microphone. Likely because we've " +
                            "just started recording and haven't read from the AudioRecord buffer " +
                            "yet."
                    )
                    null
                }
                else -> {
                    Logger.e(TAG, "An unknown error occurred getting the audio timestamp: $status")
                    null
                }
            }
        } else {
            // Without a per-frame audio timestamp, this returns the current time on the boot
            // clock, not the time the audio was captured.
            TimeUnit.NANOSECONDS.toMillis(SystemClock.elapsedRealtimeNanos() + timeOffset)
        }

    /**
     * Returns the offset between the wall clock and the boot clock.
     *
     * @return The offset, in nanoseconds.
     */
    internal fun generateWallClockBootClockOffset() =
        TimeUnit.MILLISECONDS.toNanos(Date().time) - SystemClock.elapsedRealtimeNanos()

    companion object {
        private const val TAG = "TimestampCalculator"
    }
}
