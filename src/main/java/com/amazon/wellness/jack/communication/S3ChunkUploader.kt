/*
 * Uploads a recording to S3 as separately keyed objects: a header, indexed chunks and a closing
 * metadata.json. Each chunk or metadata write goes through uploadDataAsFile, with up to three
 * attempts. The body is optionally client-side encrypted with KMS, and server-side KMS encryption
 * is always requested. allChunks and totalFileSize build up across calls on one instance, so
 * uploadMetadataFile must come after the chunk uploads for its chunk count to be complete. After
 * each chunk succeeds, its stored length is checked, and an empty object is reported to the React
 * Native side as an event.
 */
package com.amazon.wellness.jack.communication

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.encryption.utils.KMSEncryptionUtils
import com.amazon.wellness.jack.encryption.EncryptionMetadataUtils
import com.amazon.wellness.jack.encryption.KMSCacheClientHolder
import com.amazon.wellness.jack.react.data.CloudStorageCredentials
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazonaws.ClientConfiguration
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.internal.ServiceUtils
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import com.amazonaws.services.s3.model.SSEAlgorithm
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.io.ByteArrayInputStream

/**
 * Uploads data to S3, with encrypted data flag.
 */
class S3ChunkUploader(private val cloudStorageCredentials: CloudStorageCredentials, private val metrics: ServiceMetrics, private val reactContext: ReactApplicationContext) : S3Uploader {
    /**
     * Sum of unencrypted byte sizes passed to upload, including the header. It is an Int, so the
     * total is limited to Int.MAX_VALUE bytes.
     */
    private var totalFileSize = 0
    /**
     * Maps a chunk index to its key without the bucket prefix. Only successful uploads are added,
     * and a repeated index overwrites the earlier entry.
     */
    private val allChunks: MutableMap<Int, String> = HashMap()
    private val TAG = "JackS3ChunkUploader"
    /**
     * Value in milliseconds (30 s). It is read only once, when s3Client is built below.
     */
    private var UPLOAD_TIMEOUT = 30_000
    /**
     * Property initializers run in declaration order, so UPLOAD_TIMEOUT and the credentials must
     * already be set here.
     */
    private val s3Client = AmazonS3Client(
        cloudStorageCredentials.credentials,
        Region.getRegion(cloudStorageCredentials.temporaryBucketSettings.region),
        ClientConfiguration()
            .withConnectionTimeout(UPLOAD_TIMEOUT)
            .withSocketTimeout(UPLOAD_TIMEOUT)
    )
    /**
     * Total attempts, not extra retries: tryIndex runs 1, 2, 3.
     */
    private val RETRIES = 3

    override fun uploadFileHeader(fileHeader: ByteArray, exercisePostfixKey: String) {
        // The header is stored as chunk index 1, so it lands at "chunks/1" and counts toward
        // allChunks and totalFileSize.
        upload(fileHeader, 1, exercisePostfixKey)
    }

    override fun upload(chunkBinaryData: ByteArray, chunkIndex: Int, exercisePostfixKey: String) {
        // For example, postfix "ex/" and index 3 give "ex/chunks/3". The bucket prefix is added
        // later.
        val fileName = "${exercisePostfixKey}chunks/$chunkIndex"
        // Added once per call, before any attempt, so the size is counted even if every try fails.
        totalFileSize += chunkBinaryData.size
        var uploadSuccess = false
        var tryIndex = 1
        // There is no delay between attempts. A failed try logs an error and moves straight on to
        // the next one.
        while (tryIndex <= RETRIES) {
            AxleLog.debug(
                TAG, "Uploading chunk number:${chunkIndex} , " +
                        "chunk size:${chunkBinaryData.size} , try number:${tryIndex} of ${RETRIES}"
            )

            try {
                uploadDataAsFile(chunkBinaryData, fileName)
                // The key is recorded only after putObject returns without throwing.
                allChunks[chunkIndex] = fileName

                // Emits metrics about uploading a chunk and log
                metrics.event("chunkUpload") { metricEvent: MetricEvent ->
                        metricEvent.addCounter("UploadSuccess", 1.0)
                        // The per-try counter shows which attempt succeeded. Success on the second
                        // try emits UploadSuccess.Try.2 = 1.
                        metricEvent.addCounter("UploadSuccess.Try.${tryIndex}", 1.0)
                    }

                AxleLog.debug(TAG,"Upload chunk number: ${chunkIndex} completed successfully.")

                // End the loop on success
                uploadSuccess = true
                break
            } catch (e: Exception) {
                // Upload failed, increment the loop

                // Emits metrics about failure and log
                metrics.event("chunkUpload") { metricEvent: MetricEvent ->
                        metricEvent.addCounter("UploadSuccess.Try.${tryIndex}", 0.0)
                    }

                AxleLog.error(
                    TAG,
                    "Failed upload chunk number: " + chunkIndex + ", try number: " + tryIndex,
                    e
                )
            }

            ++tryIndex
        }

        // The metadata check runs only after a successful upload. Its errors are caught and
        // counted, so they never fail the chunk.
        if (uploadSuccess) {
            // Rebuilds the same full key that uploadDataAsFile built for this fileName.
            val key = cloudStorageCredentials.temporaryBucketSettings.prefix + fileName
            try {
                logObjectMetadata(key)

                // Emits metrics about logObjectMetadata success
                metrics.event("logObjectMetadata") { metricEvent: MetricEvent ->
                        metricEvent.addCounter("Success", 1.0)
                    }
            } catch (e: Exception) {
                AxleLog.error(TAG,"Failed to log object metadata for key $key.")

                // Emits metrics about logObjectMetadata failure
                metrics.event("logObjectMetadata") { metricEvent: MetricEvent ->
                        metricEvent.addCounter("Success", 0.0)
                    }
            }
            return
        } else {
            // Emits metrics about failing to upload a chunk and log
            metrics.event("chunkUpload") { metricEvent: MetricEvent ->
                    metricEvent.addCounter("UploadSuccess", 0.0)
                }
            AxleLog.error(
                TAG,
                "Failed upload chunk number: $chunkIndex  for $RETRIES tries."
            )
            // After three failed tries the caller gets a generic Exception, and allChunks does not
            // contain this index.
            throw Exception("Failed upload chunk number: $chunkIndex  for $RETRIES tries.")
        }
    }

    /**
     * The chunk count is allChunks.size at call time. With the header at 1 and chunks 2 through 5,
     * it writes chunks = 5.
     */
    override fun uploadMetadataFile(exercisePostfixKey: String, videoDuration: Double) {
        var tryIndex = 1
        while (tryIndex <= RETRIES) {
            AxleLog.info(
                TAG, "Uploading metadata file, total number of chunks: ${allChunks.size}" +
                        ", video duration: $videoDuration"
            )
            try {
                uploadDataAsFile(
                    StreamEndStatistics(allChunks.size, videoDuration).toByteArray(),
                    exercisePostfixKey + "chunks/metadata.json"
                )
                AxleLog.info(TAG, "Upload metadata file completed successfully.")
                // Returns on the first success. Reaching the end of the loop means all RETRIES
                // attempts threw.
                return
            } catch (e: Exception) {
                AxleLog.error(TAG, "Failed upload metadata file, try number: $tryIndex", e)
            }
            ++tryIndex
        }
        AxleLog.error(TAG, "failed metadata file for $RETRIES tries.")
        throw Exception("failed metadata file for $RETRIES tries.")
    }

    /**
     * Issues a metadata request for the stored object and throws if it fails, which the caller in
     * upload handles. A content length of 0 both sets a metric and emits an event to JS.
     */
    fun logObjectMetadata(key: String) {
        val metadata = s3Client.getObjectMetadata(cloudStorageCredentials.temporaryBucketSettings.bucket, key)
        val remoteObjectIsEmpty = metadata.contentLength == 0L

        metrics.event("logObjectMetadata") { metricEvent: MetricEvent ->
                metricEvent.addCounter("remoteObjectIsEmpty", if (remoteObjectIsEmpty) 1.0 else 0.0)
            }
        if (remoteObjectIsEmpty) {
            // Notifies js that object is empty when uploaded
            this.reactContext
                .getJSModule<DeviceEventManagerModule.RCTDeviceEventEmitter>(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit("CloudStorageModule:onUploadEmptyObject", WritableNativeMap())
        }
    }

    /**
     * Encrypt and uploads data to S3
     * @param fileData file data to upload to S3
     * @param postfixKey the key under which uploaded file will be accessible to reader
     */
    fun uploadDataAsFile(fileData: ByteArray, postfixKey: String) {
        // Starts as the plaintext stream. The encrypted branch replaces it with a stream over the
        // ciphertext.
        var fileStream: ByteArrayInputStream = fileData.inputStream()
        val cseCmkId: String = cloudStorageCredentials.temporaryBucketSettings.cseCmkId
        val sseKeyId: String = cloudStorageCredentials.temporaryBucketSettings.sseKeyId
        var objMetadata = ObjectMetadata()

        // if CSE is disabled, don't encrypt the file and just upload it to normal S3
        if (cloudStorageCredentials.temporaryBucketSettings.disableCSE) {
            AxleLog.debug(TAG, "uploading chunk to S3 with CSE turned off")
            // Without CSE, the plaintext is sent, so its length is the content length.
            objMetadata.setContentLength(fileData.size.toLong())
        } else {
            AxleLog.debug(TAG, "uploading chunk to S3 with CSE turned on")
            // An encryption error is counted as Success 0 and rethrown. upload's retry loop then
            // catches it as a failed try.
            val encryptionResult = try {
                val kmsClient = KMSCacheClientHolder.getKMSClient(cloudStorageCredentials.credentials, metrics)
                KMSEncryptionUtils.encrypt(
                    kmsClient,
                    fileStream,
                    cseCmkId,
                    mapOf("kms_cmk_id" to cseCmkId)
                )
            } catch (e: Exception) {
                metrics.event("AxleKmsEncryptor.encrypt") { metricEvent: MetricEvent ->
                    metricEvent.addCounter("Success", 0.0)
                }
                throw e
            }

            metrics.event("AxleKmsEncryptor.encrypt") { metricEvent: MetricEvent ->
                metricEvent.addCounter("Success", 1.0)
            }
            val encryptedBytes = encryptionResult.first
            val encryptionMetadata = encryptionResult.second

            // The encryption metadata records the original plaintext length, while the content
            // length is overwritten just below.
            objMetadata = EncryptionMetadataUtils.getMetadataForEncryptedObject(
                encryptionMetadata,
                cseCmkId,
                fileData.size.toLong()
            )
            // The ciphertext is what gets sent, so its size replaces any length set by the
            // metadata helper.
            objMetadata.setContentLength(encryptedBytes.size.toLong())
            fileStream = encryptedBytes.inputStream()
        }
        // This runs in both branches, so server-side KMS encryption with sseKeyId is requested
        // even when CSE is disabled.
        objMetadata.setHeader("x-amz-server-side-encryption-aws-kms-key-id", sseKeyId)
        objMetadata.setSSEAlgorithm(SSEAlgorithm.KMS.algorithm)
        val key = cloudStorageCredentials.temporaryBucketSettings.prefix + postfixKey
        val request = PutObjectRequest(
            cloudStorageCredentials.temporaryBucketSettings.bucket,
            key,
            fileStream,
            objMetadata,
        )
        // Turns off the SDK's MD5 validation for this single request only.
        ServiceUtils.skipMd5CheckPerRequest(request)
        s3Client.putObject(request)
    }

    /**
     * Returns the uploader's own map rather than a copy, so later uploads show through it.
     */
    override fun getChunksKeys(): Map<Int, String>  = allChunks
    override fun getTotalFileSize() = totalFileSize
}
