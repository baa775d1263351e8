/*
 * Bridges JavaScript logging calls to AxleLog and exposes saving, fetching and uploading of device
 * logs as promise-based methods. These methods run on Dispatchers.Default through
 * ScopedReactModule. The five level methods pass tag and message through unchanged. uploadLogs and
 * getDeviceLogs both give AxleLog.fetchDeviceLogs a CompletableDeferred and await it.
 * getDeviceLogs then joins the lines, while uploadLogs sends them with firmware and device
 * metadata through the shared LogUploader. Each upload attempt records a SuccessRate counter of
 * 1.0 or 0.0 in the AxleAppPlatform service metrics.
 */
package com.amazon.wellness.platform.logging

import android.os.Build
import com.amazon.identity.auth.device.api.DeviceDataStore
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.amazon.wellness.platform.util.OkHttpIOException
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import java.time.Instant
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class AxleLogModule(val reactContext: ReactApplicationContext) :
    ScopedReactModule(reactContext, Dispatchers.Default) {
    /**
     * JavaScript looks the module up by this name, and TAG repeats it in log lines and in the
     * metric event name.
     */
    override fun getName(): String = "LogNativeModule"

    private val logUploader = LogUploader(reactContext);
    private val metrics = createServiceMetrics(reactContext, "AxleAppPlatform")
    private val TAG = "LogNativeModule"
    private val DEVICE_TYPE_AXLE_ANDROID = "A2OZY36J6NKT3Z"

    @ReactMethod
    fun verbose(tag: String, message: String) {
        AxleLog.verbose(tag, message)
    }

    @ReactMethod
    fun debug(tag: String, message: String) {
        AxleLog.debug(tag, message)
    }

    @ReactMethod
    fun info(tag: String, message: String) {
        AxleLog.info(tag, message)
    }

    @ReactMethod
    fun warn(tag: String, message: String) {
        AxleLog.warn(tag, message)
    }

    @ReactMethod
    fun error(tag: String, message: String) {
        AxleLog.error(tag, message)
    }

    @ReactMethod
    fun saveLogs(promise: Promise) = asyncPromise(promise) {
        try {
            AxleLog.saveLogs(reactContext)
        } catch (ex: Throwable) {
            // Catching Throwable means errors as well as exceptions end up wrapped under one
            // message.
            throw PromiseException("Couldn't save logs", ex)
        }
    }

    @ReactMethod
    fun uploadLogs(sessionId: String, promise: Promise) = asyncPromise(promise) {
        AxleLog.debug(TAG, "Uploading logs with sessionId being $sessionId")
        // await suspends the coroutine until the deferred completes normally or exceptionally, so
        // no thread is blocked while waiting.
        val deviceLog = CompletableDeferred<Sequence<String>>()
        AxleLog.fetchDeviceLogs(deviceLog)
        val device_log_lines: Sequence<String>
        try {
            // If the deferred failed, its exception is rethrown here and reported as
            // LOG_RETRIEVAL_ERROR before any upload starts.
            device_log_lines = deviceLog.await()
        } catch (ex: Exception) {
            throw PromiseException("LOG_RETRIEVAL_ERROR", ex)
        }
        val deviceLogMetadata =
            LogUploader.FirmwareLogMetadata.DeviceLogs(
                Build.VERSION.RELEASE,
                Instant.now().toEpochMilli(),
                sessionId);
        val rssiStrength = 100
        val signalStrength = 100
        val deviceSerialNumber = DeviceDataStore.getInstance(reactContext).getValue("Device Serial Number")
        val deviceMetadata =
            LogUploader.DeviceMetadata(
                rssiStrength,
                signalStrength,
                DEVICE_TYPE_AXLE_ANDROID,
                deviceSerialNumber
            )
        // This is set only after uploadDeviceLogs returns, so any thrown exception is counted as a
        // failure in finally.
        var success = false;
        try {
            logUploader.uploadDeviceLogs(
                device_log_lines,
                deviceLogMetadata,
                deviceMetadata,
                LogUploader.UploadOption(true)
            )
            success = true
        } catch (ex: OkHttpIOException) {
            AxleLog.error(TAG, "uploading log failed with error $ex")
            // OkHttp I/O failures use their own metricsName as the error code, while every other
            // Exception shares a generic code.
            throw PromiseException(ex.metricsName, ex)
        } catch (ex: Exception) {
            AxleLog.error(TAG, "uploading log failed with error $ex")
            throw PromiseException("unknown_error_not_service_or_client", ex)
        } finally {
            // This runs after success and after both catch paths, so the metric is also recorded
            // when the upload throws.
            val serviceMetrics = metrics.metrics
            val metricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "$TAG.uploadLogs")
            try {
                metricEvent.addCounter("SuccessRate", if (success) 1.0 else 0.0)
            } finally {
                serviceMetrics.recordMetric(metricEvent, null)
            }
        }
    }

    @ReactMethod
    fun getDeviceLogs(promise: Promise) = asyncPromise(promise) {
        val deferred = CompletableDeferred<Sequence<String>>()
        AxleLog.fetchDeviceLogs(deferred)
        try {
            // The lines are joined with newlines into the single string that the block returns.
            deferred.await().joinToString(separator = "\n")
        } catch (e: Exception) {
            throw PromiseException("GET_DEVICE_LOGS_ERROR", e)
        }
    }

}
