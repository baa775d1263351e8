/*
 * Uploads streams to S3 on a shared background pool and reports each outcome through a
 * CloudStorageCallback. The pool is created lazily on the first upload. dispose shuts it down,
 * waits for it, and always installs a fresh lazy pool so later uploads still work. Each upload
 * builds its own client from the session credentials and bucket settings, using the shared timeout
 * for both connection and socket.
 */
package com.amazon.wellness.aiw.cloudStorage

import com.amazon.wellness.aiw.react.data.BucketSettingsV2
import com.amazon.wellness.aiw.react.data.SessionCredentials
import com.amazon.wellness.aiw.utils.TaggedAxleLogger
import com.amazonaws.ClientConfiguration
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object CloudStorageManagerV2 {

    /**
     * At most two uploads run at once; further ones wait in the queue.
     */
    private const val NUM_THREADS = 2
    private const val DEFAULT_SHUTDOWN_TIMEOUT_MS = 5000L

    private val logger = TaggedAxleLogger("AiwCloudStorageManager")

    /**
     * A singleton service to handle cloud storage calls on background threads.
     */
    private var uploadExecutor: Lazy<ExecutorService> = lazy { Executors.newFixedThreadPool(NUM_THREADS) }

    fun dispose() {
        try {
            // If the pool was never used, there is nothing to shut down.
            if (uploadExecutor.isInitialized()) {
                val executor = uploadExecutor.value
                executor.shutdown()
                // Throws if uploads still running have not finished within 5000 ms; the finally
                // block still replaces the pool.
                if (!executor.awaitTermination(DEFAULT_SHUTDOWN_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    throw Exception("Timeout during cloud storage dispose")
                }
            }
        } finally {
            // Runs even when the wait throws, so the next uploadStream gets a usable pool.
            uploadExecutor = lazy { Executors.newFixedThreadPool(NUM_THREADS) }
        }
    }

    /**
     * Method to upload a stream.
     *
     * @param creds - Credentials to authorize the upload
     * @param settings - Cloud storage configuration
     * @param inputStream - Data to upload
     * @param contentLength - Size of input stream
     * @param objectMetadata - Object metadata to upload along with object
     * @param callback - Callback for status update
     * @param dataType - Content type of inputStream
     */
    fun uploadStream(
        creds: SessionCredentials,
        settings: BucketSettingsV2,
        inputStream: InputStream,
        contentLength: Long,
        objectMetadata: Map<String, String>,
        callback: CloudStorageCallback,
        dataType: String? = null
    ) {
        // Returns at once; the callback is invoked later on a pool thread.
        uploadExecutor.value.execute {

            logger.info("Upload stream, [settings=${settings}")

            val region = Region.getRegion(settings.region)
            val key = settings.key

            val metadata = ObjectMetadata().apply {
                // The declared size is sent with the request and is also the size reported to
                // onCloudSuccess.
                this.contentLength = contentLength
                this.userMetadata = objectMetadata
                // Left null when the caller omits dataType.
                this.contentType = dataType
            }

            try {
                // A new client per upload, so each call can use different credentials and a
                // different region.
                val client = AmazonS3Client(
                    creds,
                    region,
                    ClientConfiguration()
                        .withConnectionTimeout(UPLOAD_TIMEOUT_MS)
                        .withSocketTimeout(UPLOAD_TIMEOUT_MS)
                )
                client.putObject(PutObjectRequest(settings.bucket, key, inputStream, metadata))
                // Reports the key and the declared contentLength, not a count of the bytes
                // actually read.
                callback.onCloudSuccess(CloudStorageStatus.UploadSuccess, key, contentLength)
            } catch (error: Exception) {
                val message = "Failed to upload stream, [error=$error]"
                // Any exception from client creation or putObject is reported as UploadFailure,
                // with the error text in the message.
                callback.onCloudError(CloudStorageStatus.UploadFailure, message, error)
            }
        }
    }
}
