/*
 * Builds and posts device log uploads over HTTP with retries, and records failure metrics for each
 * upload. uploadDeviceLogs puts firmware, app and device metadata headers in front of the log
 * chunks, generateLogRequestBody wraps them (optionally gzipped) behind a short header carrying
 * the length, and the request goes to a URL keyed by serial number and event time. Each classified
 * failed attempt is collected in a list that recordUploadResults turns into counters on two metric
 * events before the result is returned or its error rethrown. Failures are classified by
 * getKnownFailureCategory, which maps the OkHttp client and service exceptions to FailureCategory.
 */
package com.amazon.wellness.platform.logging

import com.amazon.wellness.platform.util.OkHttpErrorClassification
import com.amazon.wellness.platform.util.OkHttpIOException
import android.content.Context
import android.os.Build
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.coroutines.RetryResult
import com.amazon.wellness.platform.coroutines.RetryStrategy
import com.amazon.wellness.platform.coroutines.retry
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.network.AxleNetwork
import com.amazon.wellness.platform.util.exhaustive
import com.amazon.wellness.platform.util.executeSuspend
import com.amazon.wellness.platform.util.serviceUrl
import com.google.common.io.BaseEncoding
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import kotlin.jvm.JvmName
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink

private const val HTTP_CALL_TIMEOUT_SECONDS = 60L

/**
 * Transport-level classifications map one-to-one onto categories; OTHER yields null, which
 * recordUploadResults treats as an unclassified IO error and which the retry predicate does not
 * add to its list.
 */
private fun OkHttpIOException.OkHttpClientException.knownFailureCategory(): FailureCategory? = when(classification) {
    OkHttpErrorClassification.TIMEOUT -> FailureCategory.TIMEOUT
    OkHttpErrorClassification.CONNECTION_ERROR -> FailureCategory.CONNECTION_ERROR
    OkHttpErrorClassification.SSL_ERROR -> FailureCategory.SSL_ERROR
    OkHttpErrorClassification.OTHER -> null
}

/**
 * Status codes 300 through 499 count as client errors and 500 or more as server errors; anything
 * lower, such as 200 or 204, becomes UNEXPECTED_HTTP_RESPONSE. For example 302 and 404 both give
 * CLIENT_ERROR, and 503 gives SERVER_ERROR.
 */
private fun OkHttpIOException.OkHttpServiceException.knownFailureCategory(): FailureCategory = when {
    code in 300..499 -> FailureCategory.CLIENT_ERROR
    code >= 500 -> FailureCategory.SERVER_ERROR
    else -> FailureCategory.UNEXPECTED_HTTP_RESPONSE
}

/**
 * Returns null for any throwable that is not one of the two OkHttpIOException subtypes, including
 * other OkHttpIOException kinds.
 */
internal fun getKnownFailureCategory(exception: Throwable): FailureCategory? = when (exception) {
    is OkHttpIOException.OkHttpClientException -> exception.knownFailureCategory()
    is OkHttpIOException.OkHttpServiceException -> exception.knownFailureCategory()
    else -> null
}

const val METRIC_EVENT_NAME_DEPRECATED = "LogUploadUtilFetch"
const val METRIC_EVENT_NAME = "LogUpload"

const val DET_UPLOAD_URL = "https://log-upload.example/DETLogServlet"

/**
 * Every collaborator has a default, so callers can supply only a Context: an OkHttp client with
 * 60-second connect, read and write timeouts, a metrics sink, OS release and model from
 * android.os.Build, a linear retry strategy built from the companion constants, and the shared
 * network status object.
 */
class LogUploader(
    context: Context,
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(NETWORK_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
        .readTimeout(NETWORK_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
        .writeTimeout(NETWORK_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
        .build(),
    val metrics: ServiceMetrics = createServiceMetrics(
        context,
        "AxleAppPlatform",
        MetricOptions(
            recordMetrics = true,
        ),
    ),
    val buildConstants: BuildConstants = object : BuildConstants {
        /**
         * Read once when the default object is created, not on each upload.
         */
        override val releaseVersion: String = Build.VERSION.RELEASE
        override val model: String = Build.MODEL
    },
    val retryStrategy: RetryStrategy = RetryStrategy.Linear(
        base = UPLOAD_ATTEMPT_DELAY_MS,
        increment = MAX_UPLOAD_ATTEMPT_INCREMENT_MS,
        limit = 13500,
        maxRetries = NUM_UPLOAD_ATTEMPTS,
    ),
    val axleNetwork: AxleNetwork = AxleNetwork,
) {
    companion object {
        /**
         * Number of times to retry upon failure
         */
        private const val NUM_UPLOAD_ATTEMPTS = 3

        /**
         * The base delay time between upload attempts in milliseconds
         */
        private const val UPLOAD_ATTEMPT_DELAY_MS = 500

        /**
         * The max the delay time between upload attempts can be incremented in milliseconds
         */
        private const val MAX_UPLOAD_ATTEMPT_INCREMENT_MS = 500

        /**
         * Every X number of retries, the delay between delay attempts will increase.
         */
        private const val INCREASE_UPLOAD_DELAY_AFTER_ITERATIONS = 3

        /**
         * The timeout in seconds for network operations
         */
        private const val NETWORK_TIMEOUT_SECONDS = 60

        /**
         * The endpoint to hit when uploading device logs.
         */
        private const val DET_UPLOAD_URL = "https://log-upload.example/DETLogServlet"
    }

    /**
     * Uploads a [Sequence] of device log lines.
     *
     * The [logs] are appended to log metadata which can be used for log processing later on.
     *
     * Logs can come in as two types: [FirmwareLogMetadata.Crashes] or [FirmwareLogMetadata.DeviceLogs].
     *
     * Interaction with this function can be handled by passing one of the subclasses of the
     * [FirmwareLogMetadata] class.
     */
    @JvmName("uploadDeviceLogsFromString")
    @Throws(OkHttpIOException.OkHttpServiceException::class, OkHttpIOException.OkHttpClientException::class)
    public suspend fun uploadDeviceLogs(
        logs: Sequence<String>,
        logMetadata: FirmwareLogMetadata,
        deviceMetadata: DeviceMetadata,
        uploadOption: UploadOption = UploadOption(useGzip = false),
    ) {
        // Each string gets a trailing newline and is UTF-8 encoded before delegating, so a
        // sequence of lines becomes newline-terminated byte chunks.
        uploadDeviceLogs(
            logs.addNewLines().toByteSequence(),
            logMetadata,
            deviceMetadata,
            uploadOption
        )
    }

    // The distinct JVM names are needed because both overloads erase to the same JVM signature
    // with a Sequence parameter.
    @JvmName("uploadDeviceLogsFromByteArray")
    @Throws(OkHttpIOException.OkHttpServiceException::class, OkHttpIOException.OkHttpClientException::class)
    public suspend fun uploadDeviceLogs(
        logs: Sequence<ByteArray>,
        logMetadata: FirmwareLogMetadata,
        deviceMetadata: DeviceMetadata,
        uploadOption: UploadOption = UploadOption(useGzip = false),
    ) {
        // Counted before any work, so an upload that fails while building the request still shows
        // as initiated.
        metrics.withMetricEvent("LogUpload") { addCounter("Initiated", 1.0) }

        val buildInfo = BuildInfo.currentAsync()
        val appMetadata = AppMetadata(
            osVersion = buildConstants.releaseVersion,
            deviceModel = buildConstants.model,
            appBuildType = buildInfo.getBuildType(),
            appBuildVersion = buildInfo.versionCode.toString(),
        )
        // Each element gets a newline, so every empty string becomes a blank line separating the
        // firmware, app and device header blocks, with one more blank line before the log lines
        // start.
        val metadataLinesSequence = sequenceOf(
            logMetadata.makeHeader(deviceMetadata.deviceType),
            "",
            appMetadata.makeHeader(),
            "",
            deviceMetadata.makeHeader(deviceMetadata.deviceType),
            ""
        ).addNewLines().toByteSequence()

        // The caller's sequence is only concatenated here; it is consumed exactly once, in
        // generateLogRequestBody, so a single-use sequence works.
        val bodyByteSequence = metadataLinesSequence + logs
        val requestBody = generateLogRequestBody(bodyByteSequence, uploadOption)
        // The request is built once and reused for every attempt.
        val request = {
            Request.Builder()
                .url(createDetUploadUrl(deviceMetadata, logMetadata))
                .post(requestBody)
                .build()
        }()

        // Filled by the retry predicate with one category per classified failed attempt, in the
        // order the predicate sees them.
        val failures = mutableListOf<FailureCategory>()
        val uploadResult = retry(
            retryStrategy,
            { thrown: Throwable ->
                if (thrown is OkHttpIOException) {
                    getKnownFailureCategory(thrown)?.let { failures.add(it) }
                }
                // Returns true for every throwable; unclassified exceptions are not added to
                // failures.
                true
            },
            {
                // A fresh Call is created per attempt because an OkHttp Call can be executed only
                // once.
                httpClient.newCall(request).executeSuspend()
            },
        )
        // Metrics are recorded before the outcome is acted on, so a failed upload records them
        // before its error is rethrown.
        recordUploadResults(uploadResult, failures)
        // On success only the response body is closed, which releases the connection; on failure
        // the last throwable is rethrown, or an IllegalStateException if none was captured.
        when (uploadResult) {
            is RetryResult.Success -> {uploadResult.value.body?.close().exhaustive}
            is RetryResult.Failure -> throw uploadResult.thrown
                ?: IllegalStateException("Upload failed for unknown reasons.")
        }
    }

    // Materializes the chunks into a list, optionally gzipped into one chunk, so the byte count is
    // known before writing. For chunks of 10 and 5 bytes without gzip the header lines are
    // MFBS/1.0 1, Content-Encoding: text, Content-Length: 15, then a blank line; with gzip the
    // length counts compressed bytes.
    internal suspend fun generateLogRequestBody(
        logContents: Sequence<ByteArray>,
        uploadOption: UploadOption
    ): RequestBody {
        val contentContainer = buildList {
            if (uploadOption.useGzip) {
                ByteArrayOutputStream().use { outputStream ->
                    val rawLength = GZIPOutputStream(outputStream).use { gzipOutputStream ->
                        logContents.sumOf { contents ->
                            gzipOutputStream.write(contents)
                            // The sum counts uncompressed bytes, giving the LogSizeRaw metric.
                            contents.size
                        }
                    }
                    // Read only after use has closed the gzip stream, which writes the gzip
                    // trailer; reading earlier would leave the data incomplete.
                    val logData = outputStream.toByteArray()
                    add(logData)

                    metrics.withMetricEvent("LogUpload") {
                        addCounter("LogSizeRaw", rawLength.toDouble())
                        addCounter("LogSizeCompressed", logData.size.toDouble())
                    }
                }
            } else {
                addAll(logContents.toList())
            }
        }

        val logLength = contentContainer.sumOf { it.size }
        val headerByteSequence = sequenceOf(
            "MFBS/1.0 1",
            "Content-Encoding: ${if (uploadOption.useGzip) "gzip" else "text"}",
            "Content-Length: $logLength",
            "",
        ).addNewLines().toByteSequence()
        val logContentsSequence = contentContainer.asSequence()
        val bodyByteSequence = headerByteSequence + logContentsSequence

        return object : RequestBody() {
            override fun contentType(): MediaType? = null

            /**
             * Because header and chunks come from lists, writeTo can run again on each retry
             * attempt and emits the same bytes every time.
             */
            override fun writeTo(sink: BufferedSink) {
                bodyByteSequence.forEach { sink.write(it) }
            }
        }
    }

    // The key joins serial number and event time with a hyphen, so serial ABC and time 1700 give
    // key ABC-1700; the serial is also sent as dsn. The !! throws if the URL constant fails to
    // parse.
    internal fun createDetUploadUrl(
        deviceMetadata: DeviceMetadata,
        logMetadata: FirmwareLogMetadata,
    ) = serviceUrl(DET_UPLOAD_URL.toHttpUrlOrNull()!!.newBuilder()
        .addQueryParameter("key", "${deviceMetadata.serialNumber}-${logMetadata.eventTimeUtc}")
        .addQueryParameter("device-type", deviceMetadata.deviceType)
        .addQueryParameter("dsn", deviceMetadata.serialNumber)
        .build())

    // Collapses the final outcome into one SingleUploadResult and writes counters to both metric
    // events, keeping the final failure apart from the earlier retried ones.
    internal suspend fun recordUploadResults(
        result: RetryResult<Response>,
        failures: List<FailureCategory>,
    ) {
        // A classified OkHttp failure becomes a CallSideError; an unclassified one becomes
        // UnknownIOError if the internet is reachable, otherwise NetworkError; any other throwable
        // becomes UnknownError. For example a 503 service exception gives
        // CallSideError(SERVER_ERROR).
        val singleUploadResult = when (result) {
            is RetryResult.Success -> SingleUploadResult.Success
            is RetryResult.Failure -> when (val thrown = result.thrown) {
                is OkHttpIOException -> getKnownFailureCategory(thrown)?.let {
                    SingleUploadResult.CallSideError(failure = it)
                } ?: when (axleNetwork.getStatus().isInternetReachable) {
                    true -> SingleUploadResult.UnknownIOError
                    false -> SingleUploadResult.NetworkError
                }

                else -> SingleUploadResult.UnknownError
            }
        }

        // record retry metrics
        metrics.withMetricEvent("LogUploadUtilFetch") {
            // When the final result is a CallSideError the last entry of failures is dropped,
            // leaving only the earlier ones, and each of these also adds a Retry counter.
            recordSingleUploadResult(singleUploadResult)

            (if (singleUploadResult is SingleUploadResult.CallSideError) failures.dropLast(1) else failures).forEach {
                recordSingleUploadResult(SingleUploadResult.CallSideError(it))
                addCounter("Retry", 1.0)
            }
        }

        // record the upload result metrics
        metrics.withMetricEvent("LogUpload") {
            recordSuccessRateWithRetries(singleUploadResult)
            recordSingleUploadResult(singleUploadResult)

            // With failures [TIMEOUT, TIMEOUT] and a final timeout CallSideError, one entry
            // remains and RetriesPerUpload is 1; with a Success result nothing is dropped, so
            // [TIMEOUT] also gives 1.
            val retriedFailures =
                if (singleUploadResult is SingleUploadResult.CallSideError) failures.dropLast(1) else failures
            retriedFailures.forEach {
                recordSingleUploadResult(SingleUploadResult.CallSideError(it))
            }

            val callSideRetries = retriedFailures.size
            addCounter("RetriesPerUpload", callSideRetries.toDouble())
        }
    }

    // Writes one counter per SingleUploadResult value, 1.0 for the matching one and 0.0 for the
    // rest, so every value appears on the event.
    private fun MetricEvent.recordSingleUploadResult(singleUploadResult: SingleUploadResult) {
        SingleUploadResult.values().forEach {
            addCounter(it.metricName, if (it == singleUploadResult) 1.0 else 0.0)
        }
    }

    private fun MetricEvent.recordSuccessRateWithRetries(singleUploadResult: SingleUploadResult) {
        addCounter(
            "SuccessRateWithRetries",
            if (SingleUploadResult.Success == singleUploadResult) 1.0 else 0.0
        )
    }

    private fun Sequence<String>.toByteSequence() =
        map { it.toByteArray() }

    // Terminates every line with a line break.
    private fun Sequence<String>.addNewLines() =
        map { it + "\n" }

    // The private constructor limits subclasses to the nested Crashes and DeviceLogs; each
    // supplies its own header and log type.
    abstract class FirmwareLogMetadata private constructor(
        internal val firmwareVersion: String,
        internal val eventTimeUtc: Long,
        internal val sessionId: String? = null,
    ) {
        internal abstract val logType: DeviceLogType

        // Represents a crash. This will be a dump/sequence of text logs containing
        // crash-specific metadata.
        class Crashes(
            firmwareVersion: String,
            crashTimeUtc: Long,
            crashDescriptor: String,
        ) : FirmwareLogMetadata(
            firmwareVersion,
            crashTimeUtc,
            )
        {
            private val crashDescriptor = crashDescriptor
            override val logType: DeviceLogType
                get() = DeviceLogType.CRASH_LOG

            /**
             * The crash descriptor appears twice, under CrashDescriptor and TraceHashCode, after
             * the base header with a CrashTimeUtc line.
             */
            override fun makeHeader(deviceType: String): String {
                return makeBaseHeader(deviceType, "Crash") + "\n" + """
                    CrashDescriptor: $crashDescriptor
                    TraceHashCode: $crashDescriptor
                """.trimIndent()
            }
        }

        // Represents non-crash device logs.
        class DeviceLogs(firmwareVersion: String, logTimeUtc: Long, sessionId: String? = null) :
            FirmwareLogMetadata(firmwareVersion, logTimeUtc, sessionId) {
            override val logType: DeviceLogType
                get() = DeviceLogType.DEVICE_LOG

            override fun makeHeader(deviceType: String): String {
                return makeBaseHeader(deviceType, "Log")
            }
        }

        /**
         * trimIndent strips the shared indentation; device type X, version 1.2, time 42 and event
         * name Log give four lines: [Metadata], DeviceType: X, Version: 1.2, LogTimeUtc: 42.
         */
        internal fun makeBaseHeader(deviceType: String, eventName: String): String {
            return """
            [Metadata]
            DeviceType: $deviceType
            Version: $firmwareVersion
            ${eventName}TimeUtc: $eventTimeUtc
            """.trimIndent()
        }

        internal abstract fun makeHeader(deviceType: String): String
    }

    data class UploadOption(val useGzip: Boolean = false)

    class DeviceMetadata(
        internal val batteryLevel: Int,
        internal val batteryScale: Int,
        internal val deviceType: String,
        internal val serialNumber: String
    ) {
        /**
         * Uses the deviceType argument, not the stored field; uploadDeviceLogs passes the stored
         * field.
         */
        fun makeHeader(deviceType: String): String {
            return """
                Dylan Battery Level: $batteryLevel
                Dylan Battery Scale: $batteryScale
                Dylan Device Type: $deviceType
            """.trimIndent()
        }
    }

    enum class DeviceLogType(internal val headerValue: String) {
        CRASH_LOG("CrashReport"), DEVICE_LOG("NoOpParser");
    }

    // Hashes the UTF-8 bytes of the crash text with SHA-256 and encodes them as lowercase hex, so
    // the result is always 64 characters.
    suspend fun createCrashDescriptor(crash: String): String {
        return MessageDigest.getInstance("SHA-256")
            .digest(crash.toByteArray())
            .let {
                BaseEncoding.base16().lowerCase().encode(it)
            }
    }

    class AppMetadata(
        private val osVersion: String, // Axle App OS Version
        private val deviceModel: String, // Axle App Device Model
        private val appBuildType: String, // Axle App Build Type
        private val appBuildVersion: String, // Axle App Build Number
    ) {
        fun makeHeader(): String {
            return """
            [Events]
            Axle App OS: android
            Axle App OS Version: $osVersion
            Axle App Device model: $deviceModel
            Axle App Build Type: $appBuildType
            Axle App Build Number: $appBuildVersion
        """.trimIndent()
        }
    }
}
