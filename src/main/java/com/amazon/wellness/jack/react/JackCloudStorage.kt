/*
 * Exposes uploadLocalFile and uploadText to React Native. Both turn their input into an
 * InputStream and a byte length, then hand them to uploadStream, which returns a Thread that has
 * not been started. Before starting it, each caller attaches an uncaught-exception handler that
 * records a failure counter and rejects the promise. Inside the worker, the payload is
 * KMS-encrypted client side unless disableCSE is set, SSE-KMS headers are always added, and the
 * object is put to S3. Each outcome goes to JavaScript as an "UploadStreamState" event through
 * sendEvent and to the shared metrics object.
 */
package com.amazon.wellness.jack.react

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.encryption.utils.KMSEncryptionUtils
import com.amazon.wellness.jack.encryption.EncryptionMetadataUtils
import com.amazon.wellness.jack.encryption.KMSCacheClientHolder
import com.amazon.wellness.jack.react.data.BucketSettings
import com.amazon.wellness.jack.react.data.SessionCredentials
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.kms.AWSKMSClient
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.internal.ServiceUtils
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import com.amazonaws.services.s3.model.SSEAlgorithm
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class JackCloudStorage(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext)
{
    /**
     * Shared by every method and by the upload threads. Each event is recorded in a finally block,
     * so it is still recorded if adding the counter or timer throws.
     */
    private val metrics: ServiceMetrics = createServiceMetrics(reactContext, TAG, MetricOptions(true))

    /**
     * Used both by the synchronous catch blocks and by the worker threads' uncaught-exception
     * handlers.
     */
    fun logAndReject(methodName: String, throwable: Throwable, promise: Promise)
    {
        AxleLog.error(TAG, "${TAG}.$methodName: $throwable", throwable)
        promise.reject(throwable)
    }

    /**
     * Only reached on the client-side-encryption branch of uploadStream. The module's metrics are
     * passed along to the holder.
     */
    fun getKmsClient(credentials: AWSCredentials): AWSKMSClient
    {
        return KMSCacheClientHolder.getKMSClient(credentials, metrics)
    }

    /**
     * FileInputStream is built before localFile.length() is evaluated, so a missing file throws
     * FileNotFoundException here and the outer catch rejects the promise.
     */
    @ReactMethod
    fun uploadLocalFile(
        creds: ReadableMap,
        settings: ReadableMap,
        keySuffix: String,
        localFilePath: String,
        promise: Promise
    )
    {
        AxleLog.info(TAG, "uploadLocalFile $localFilePath")
        try
        {
            val localFile = File(localFilePath)
            val thread = uploadStream(
                creds,
                settings,
                keySuffix,
                FileInputStream(localFile),
                localFile.length()
            )
            // Set before start() so that anything the worker throws, including the rethrows after
            // failed encryption or a failed putObject, records Success 0 and rejects the promise.
            thread.uncaughtExceptionHandler =
                Thread.UncaughtExceptionHandler { thread, e ->
                    val serviceMetrics: Metrics = metrics.metrics
                    val event: MetricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "uploadStream")
                    try
                    {
                        event.addCounter("Success", 0.0)
                    } finally
                    {
                        serviceMetrics.recordMetric(event, null)
                    }
                    logAndReject("uploadLocalFile", e, promise)
                }
            thread.start()
            // join blocks the calling thread until the upload thread finishes, so resolve(true)
            // happens only after the worker has ended.
            thread.join()
            val serviceMetrics: Metrics = metrics.metrics
            val event: MetricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "uploadStream")
            try
            {
                event.addCounter("Success", 1.0)
            } finally
            {
                serviceMetrics.recordMetric(event, null)
            }
            promise.resolve(true)
        } catch (e: Exception)
        {
            logAndReject("uploadLocalFile", e, promise)
        }
    }

    @ReactMethod
    fun uploadText(
        creds: ReadableMap,
        settings: ReadableMap,
        keySuffix: String,
        dataType: String?,
        text: String,
        promise: Promise
    )
    {
        AxleLog.info(TAG, "uploadText $keySuffix")
        try
        {
            // Kotlin's toByteArray encodes as UTF-8, and the content length is the byte count, not
            // the character count. For example, "é" is 1 character but 2 bytes.
            val bytes = text.toByteArray()
            val thread = uploadStream(
                creds,
                settings,
                keySuffix,
                ByteArrayInputStream(bytes),
                bytes.size.toLong()
            )
            // Same failure handling as uploadLocalFile: Success 0 for "uploadStream", then reject.
            thread.uncaughtExceptionHandler =
                Thread.UncaughtExceptionHandler { thread, e ->
                    val serviceMetrics: Metrics = metrics.metrics
                    val event: MetricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "uploadStream")
                    try
                    {
                        event.addCounter("Success", 0.0)
                    } finally
                    {
                        serviceMetrics.recordMetric(event, null)
                    }
                    logAndReject("uploadText", e, promise)
                }
            thread.start()
            // Resolves right after start without waiting, so the upload result reaches JavaScript
            // only through the UploadStreamState event. The Success 1 counter below means the
            // thread started, not that the upload succeeded.
            promise.resolve(true)
            val serviceMetrics: Metrics = metrics.metrics
            val event: MetricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "uploadStream")
            try
            {
                event.addCounter("Success", 1.0)
            } finally
            {
                serviceMetrics.recordMetric(event, null)
            }
        } catch (e: Exception)
        {
            logAndReject("uploadText", e, promise)
        }
    }

    /**
     * Does all the work inside the returned thread. The caller must attach a handler and call
     * start, because nothing runs until then.
     */
    fun uploadStream(
        creds: ReadableMap,
        settings: ReadableMap,
        keySuffix: String,
        inputStream: InputStream,
        contentLength: Long
    ): Thread
    {
        return Thread { ->
            val startTime = System.currentTimeMillis()
            AxleLog.info(TAG, "uploadStream $keySuffix")

            // Parsing happens on the worker thread, so malformed credentials or settings throw
            // there and reach the uncaught-exception handler instead of the caller's catch.
            val credentials = SessionCredentials.fromReact(creds)
            val bucketSettings = BucketSettings.fromReact(settings)

            // Connection and socket timeouts are both 30000 ms.
            val s3Client = AmazonS3Client(
                credentials,
                Region.getRegion(bucketSettings.region),
                ClientConfiguration().withConnectionTimeout(30000).withSocketTimeout(30000)
            )

            // Plain concatenation with no separator added. For example, prefix "u/1/" and suffix
            // "a.mp4" give the key "u/1/a.mp4".
            val bucketKeyName = bucketSettings.prefix + keySuffix

            // Encrypt stream with KMS CSE default
            var bytesToUpload = inputStream
            var metadata = ObjectMetadata()

            // With CSE off, the original stream is uploaded with the caller-supplied length.
            if (bucketSettings.disableCSE)
            {
                AxleLog.debug(TAG, "uploading stream to S3 with CSE turned off")
                metadata.contentLength = contentLength
            } else
            {
                AxleLog.debug(TAG, "uploading stream to S3 with CSE turned on")
                // encrypt reads the whole stream and returns the ciphertext bytes together with
                // the encryption metadata. The encryption context maps "kms_cmk_id" to the same
                // key id used for encryption.
                val (encryptedBytes, encryptionMetadata) = try
                {
                    KMSEncryptionUtils.encrypt(
                        getKmsClient(credentials),
                        inputStream,
                        bucketSettings.cseCmkId,
                        mapOf("kms_cmk_id" to bucketSettings.cseCmkId)
                    )
                } catch (e: Exception)
                {
                    // On failure, records Success 0 for the encrypt metric and emits
                    // FAILED_UPLOADING_KMS. It then rethrows, so the thread's handler also rejects
                    // the promise.
                    val serviceMetrics: Metrics = metrics.metrics
                    val event: MetricEvent =
                        serviceMetrics.createMetricEvent(metrics.serviceName, "AxleKmsEncryptor.encrypt")
                    try
                    {
                        event.addCounter("Success", 0.0)
                    } finally
                    {
                        serviceMetrics.recordMetric(event, null)
                    }
                    AxleLog.error(TAG, "failed encrypting stream $e")
                    reportUploadStatus(
                        UploadStreamState.FAILED_UPLOADING_KMS,
                        keySuffix,
                        "Failed to encrypting stream"
                    )
                    throw e
                }

                val serviceMetrics: Metrics = metrics.metrics
                val event: MetricEvent =
                    serviceMetrics.createMetricEvent(metrics.serviceName, "AxleKmsEncryptor.encrypt")
                try
                {
                    event.addCounter("Success", 1.0)
                } finally
                {
                    serviceMetrics.recordMetric(event, null)
                }

                // The plaintext contentLength goes into the encryption metadata. The next line
                // then overwrites the header length with the ciphertext size, because the
                // ciphertext is what is sent.
                metadata = EncryptionMetadataUtils.getMetadataForEncryptedObject(
                    encryptionMetadata,
                    bucketSettings.cseCmkId,
                    contentLength
                )
                metadata.contentLength = encryptedBytes.size.toLong()
                // From here on the upload reads the in-memory ciphertext instead of the original
                // stream.
                bytesToUpload = ByteArrayInputStream(encryptedBytes)

            }
            // Server-side encryption with the configured KMS key
            metadata.setHeader(
                "x-amz-server-side-encryption-aws-kms-key-id", bucketSettings.sseKeyId
            )
            // Applied on both branches, so client-side-encrypted objects also get SSE-KMS with
            // sseKeyId.
            metadata.sseAlgorithm = SSEAlgorithm.KMS.algorithm

            try
            {
                val s3Request = PutObjectRequest(
                    bucketSettings.bucket,
                    bucketKeyName,
                    bytesToUpload,
                    metadata
                )
                // Turns off the SDK's client-side MD5 check for this one request only.
                ServiceUtils.skipMd5CheckPerRequest(s3Request)
                s3Client.putObject(s3Request)
                val serviceMetrics: Metrics = metrics.metrics
                val event: MetricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "uploadStreamMetrics")
                try
                {
                    // Measured from the start of the thread, so the timer also covers parsing,
                    // client setup and any encryption, not just the network put.
                    event.addTimer("uploadStreamTime", (System.currentTimeMillis() - startTime).toDouble())
                } finally
                {
                    serviceMetrics.recordMetric(event, null)
                }

                // Emitted only after putObject returns without throwing.
                reportUploadStatus(
                    UploadStreamState.SUCCESS_UPLOADING,
                    keySuffix,
                    "Successfully uploaded stream"
                )
            } catch (e: Exception)
            {
                // Covers failures from building the request or from putObject. It emits
                // FAILED_UPLOADING, then rethrows so the thread's handler runs.
                AxleLog.error(TAG, "failed to upload stream, error: $e")
                reportUploadStatus(
                    UploadStreamState.FAILED_UPLOADING,
                    keySuffix,
                    "Failed to upload stream"
                )
                throw e
            }
        }
    }

    fun reportUploadStatus(state: UploadStreamState, keySuffix: String, message: String)
    {
        AxleLog.info(TAG, "onComplete keySuffix:$keySuffix state:$state , message:$message")
        sendEvent(state, keySuffix, message)
    }

    /**
     * Called from the upload thread. The status is the enum's toString value. Any exception while
     * emitting is caught and recorded as SuccessRate 0, so reporting never changes the upload's
     * outcome.
     */
    fun sendEvent(state: UploadStreamState, keySuffix: String, message: String)
    {
        val map = HashMap<String, Any>()
        map["keySuffix"] = keySuffix
        map["message"] = message
        map["status"] = state.toString()
        // Converts the HashMap into the native map type that emit accepts.
        val params = Arguments.makeNativeMap(map)
        AxleLog.info(TAG, "Sending event to ReactNative using emitter with params: $map")
        try
        {
            val eventEmitter =
                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            eventEmitter.emit("UploadStreamState", params)
            val serviceMetrics: Metrics = metrics.metrics
            val event: MetricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "cloudStorageEventEmitter")
            try
            {
                event.addCounter("SuccessRate", 1.0)
            } finally
            {
                serviceMetrics.recordMetric(event, null)
            }
        } catch (e: Exception)
        {
            AxleLog.error(TAG, "Failed to send event to ReactNative using eventEmitter")
            val serviceMetrics: Metrics = metrics.metrics
            val event: MetricEvent = serviceMetrics.createMetricEvent(metrics.serviceName, "cloudStorageEventEmitter")
            try
            {
                event.addCounter("SuccessRate", 0.0)
            } finally
            {
                serviceMetrics.recordMetric(event, null)
            }
        }
    }


    companion object
    {
        // One value serves as the log tag, the metrics service name and the module name.
        private const val TAG = "JackCloudStorage"
    }

    /**
     * React Native registers the module under this name, so JavaScript finds it as
     * "JackCloudStorage".
     */
    override fun getName(): String
    {
        return TAG
    }
}
