/*
 * Passes a React Native call through to Android's audio focus request and records each attempt as
 * a metric event. configureAudio wraps setAudioFocus, which turns the enum names sent from
 * JavaScript into platform constants and picks the request API by SDK level. Any exception is
 * logged and becomes a false result. The metrics client is built on the first call and then
 * reused.
 */
package com.amazon.wellness.labs.modules

import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.Date

/**
 * Returned by getName, so JavaScript reaches the module by this name; it also tags each log line
 * here.
 */
const val MODULE_NAME = "AudioFocus"

/**
 * AxleReactAudio provide access to Android's audio
 * focus request flow.
 */
class AxleReactAudio(
    val reactContext: ReactApplicationContext,
    private val metricsProvider: (ReactApplicationContext, String, MetricOptions) -> ServiceMetrics =
        ::createServiceMetrics
) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Provide direct access to the Audio Manager
     * The 'audio' system service allows us to adjust audio device configuration
     */
    private val audioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

    private val metrics by lazy {
        // Runs on first access inside configureAudio, so a failure to build the client lands in
        // the outer catch and yields false.
        metricsProvider.invoke(
            reactContext,
            this.name,
            MetricOptions(recordMetrics = true),
        )
    }

    /**
     * This name is used to reference the native module from within React Native
     */
    override fun getName(): String = MODULE_NAME

    /**
     * Configures the Audio device
     * @param durationHint - Describes the expected duration of the audio focus use case
     */
    @ReactMethod
    fun configureAudio(
        durationHint: String,
        streamType: String
    ): Boolean {
        if (audioManager == null) return false
        val params = "durationHint=$durationHint streamType=$streamType"
        try {
            val serviceMetrics = metrics
            val metric = serviceMetrics.metrics.createMetricEvent(serviceMetrics.serviceName, "configureAudio")
            val startTime = Date().time
            try {
                // An unknown durationHint or streamType name makes valueOf throw
                // IllegalArgumentException here.
                val request = setAudioFocus(streamType, durationHint, audioManager!!)
                // Only a granted request counts as success. A failed or delayed result returns
                // false, yet SuccessRate is still 1.0 because the call did not throw.
                val success = request == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                AxleLog.info(MODULE_NAME, "Requested audio focus for $params RESULT: value=$request (succeeded=$success)")
                metric.addCounter("SuccessRate", 1.0)
                return success
            } catch (e: Throwable) {
                // Example: durationHint "FOO" gives "Error.IllegalArgumentException", recorded as
                // SuccessRate 0.0 plus the counters Error.IllegalArgumentException and
                // SuccessRate.Error.IllegalArgumentException.
                val errorName = "Error." + e::class.java.simpleName
                when (errorName) {
                    null -> {
                        metric.addCounter("SuccessRate", 1.0)
                    }
                    else -> {
                        metric.addCounter("SuccessRate", 0.0)
                        metric.addCounter(errorName, 1.0)
                        metric.addCounter("SuccessRate.$errorName", 1.0)
                    }
                }

                throw e
            } finally {
                // Runs on success and failure alike, so each attempt is recorded once with its
                // elapsed milliseconds.
                metric.addTimer("Time", (Date().time - startTime).toDouble())
                serviceMetrics.metrics.recordMetric(metric, null)
            }
        } catch (e: Exception) {
            // Only Exception is caught here; an Error rethrown from the inner block reaches the
            // caller.
            AxleLog.error(MODULE_NAME, "Failed to request audio focus for $params", e)
        }

        return false
    }

    private fun setAudioFocus(
        streamType: String,
        durationHint: String,
        audioManager: AudioManager
    ): Int {
        val focusChangeListener = FocusChangeHandler()
        val streamType = AxleAudioAndroidStreamType.valueOf(streamType).value
        val durationHint = AxleAudioAndroidDurationHint.valueOf(durationHint).value
        // From API 26 the request is built from the duration hint alone, so the converted stream
        // type is used only on the older path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request =
                AudioFocusRequest.Builder(durationHint)
                    .setOnAudioFocusChangeListener(FocusChangeHandler())
                    .build()
            return audioManager.requestAudioFocus(request)
        } else {
            return audioManager.requestAudioFocus(
                focusChangeListener,
                streamType,
                durationHint
            )
        }
    }

    class FocusChangeHandler : AudioManager.OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) {
        }
    }
}
