package com.amazon.axle.vbc.react

import android.annotation.TargetApi
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.webkit.URLUtil
import com.amazon.axle.vbc.s3transfer.CloudStorageTransferUtility
import com.amazon.axle.vbc.s3transfer.getCloudStorageTransferUtility
import com.amazon.axle.vbc.util.kratos.KratosActions
import com.amazon.axle.vbc.util.kratos.KratosClient
import com.amazon.axle.vbc.util.kratos.KratosError
import com.amazon.axle.vbc.util.kratos.KratosEvaluationRequest
import com.amazon.axle.vbc.util.kratos.KratosEvaluationResponse
import com.amazon.axle.vbc.util.kratos.KratosScenario
import com.amazon.axle.vbc.util.unzipStream
import com.amazon.axle.vbc.util.zipFilesToStream
import com.amazon.wellness.encryption.utils.EncryptionMetadata
import com.amazon.wellness.encryption.utils.KMSEncryptionUtils
import com.amazon.wellness.encryption.utils.encryptionMetadataFromS3ObjectMetadata
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.getDefaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.wellness.platform.react.asyncPromise
import com.amazon.wellness.vision.authentication.StoragePath
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.services.kms.AWSKMSClient
import com.amazonaws.services.s3.model.DeleteObjectRequest
import com.amazonaws.services.s3.model.DeleteObjectsRequest
import com.amazonaws.services.s3.model.GetObjectMetadataRequest
import com.amazonaws.services.s3.model.ListObjectsV2Request
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.util.IOUtils
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException

@Throws(IOException::class)
fun zipThenEncrypt(
    kmsClient: AWSKMSClient,
    files: List<File>,
    actorId: String
): Pair<ByteArray, EncryptionMetadata> {
    // The whole zip is held in memory, then copied again into a byte array for encryption.
    val compressedInput = zipFilesToStream(files)

    // TODO: zipFilesToStream keeps the whole bitstream in RAM. Could be optimized if we write it to a new file.
    val compressedInputStream = ByteArrayInputStream(compressedInput.toByteArray())

    // The encryption context binds the ciphertext to this actor ID, and the same context is needed
    // to decrypt it.
    val encryptionContext = mapOf(
            "ActorId" to actorId
    )

    return KMSEncryptionUtils.encrypt(kmsClient, compressedInputStream, "alias/YOUR_KMS_KEY_ALIAS", encryptionContext)
}

fun generateFullS3Key(s3SessionKey: String, storagePath: StoragePath): String {
    // Example: prefix "videos" and key "abc" give "videos/abc".
    return "${storagePath.keyPrefix}/${s3SessionKey}"
}

/**
 * CloudStorageModule
 * This module allows download/upload session assets to the respective S3 bucket.
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CloudStorageModule(private val reactContext: ReactApplicationContext,
                         private val kratosClient: KratosClient
                         ) : ScopedReactModule(reactContext, getDefaultDispatcher()) {
    /**
     * The metrics object is created lazily and not written to the device.
     */
    private val metrics by lazy {
        createServiceMetrics(
            context = reactContext,
            serviceName = name,
            options = MetricOptions(logMetrics = false)
        )
    }
    internal val assetDir: File = AssetServiceModule.assetDirectory(reactContext)
    /**
     * The transfer utility is created lazily, on first use of credentialProvider, s3Client or
     * transferUtility.
     */
    private val transferUtility: CloudStorageTransferUtility by lazy {
        getCloudStorageTransferUtility(reactContext)
    }
    constructor(reactContext: ReactApplicationContext) :
        this(reactContext, KratosClient(reactContext))

    override fun getName() = "CloudStorage"

    @Throws(KratosError::class)
    private suspend fun evaluateKratosPolicy(
        actorId: String,
        resourceId: String,
        actionId: KratosActions,
        privacyContextToken: String
    ): KratosEvaluationResponse {
        /*
        Build evaluation request
        */
        val evaluationRequestBuilder =
            KratosEvaluationRequest.buildRequestForScenario(KratosScenario.HaloCloudStorageAccess)
        evaluationRequestBuilder.addPrincipal(actorId)
        evaluationRequestBuilder.addResource(resourceId)
        evaluationRequestBuilder.addAction(actionId)
        evaluationRequestBuilder.loadPrivacyContextToken(privacyContextToken)
        /*
        Create request
        */
        val evaluationRequest = evaluationRequestBuilder.build()
        // The error is logged and then rethrown, so each caller decides how a failed evaluation
        // rejects its promise.
        try {
            AxleLog.debug(TAG, "Kratos Evaluation Request: $evaluationRequest")
            val kratosResponse = kratosClient.evaluate(evaluationRequest, metrics)
            AxleLog.debug(TAG, "Kratos Policy Evaluation for $actorId, $actionId, $resourceId: ${kratosResponse}")
            return kratosResponse
        } catch (exception:Exception){
            AxleLog.error(TAG, "Kratos Exception: $exception")
            throw exception
        }
    }

    /**
     * This method provides saving individual session's asset
     * @param sessionId This param is a sessionId
     * @param s3SessionKey This is the session id with timestamp
     * @param assetUriList uri of asset to upload
     * @param actorId the voice recognition profile user id
     * @param privacyContextToken JWE Token used for authorizing datastore access
     */
    @ReactMethod
    fun saveSessionAssets(sessionId: String,
                          s3SessionKey: String,
                          assetUriList: ReadableArray,
                          actorId: String,
                          privacyContextToken: String,
                          promise: Promise) {
        launch {
            try {
                //Check with kratos to see if it is allowed to do a Halo client operation
                val kratosResponse = evaluateKratosPolicy(actorId, HALO_RESOURCE_ANY, KratosActions.WRITE, privacyContextToken)
                //If it's not allowed return a failed response
                if (kratosResponse == KratosEvaluationResponse.DENY) {
                     promise.reject(
                        HALO_KRATOS_ACCESS_DENIED,
                        Error(HALO_KRATOS_ACCESS_DENIED))
                    return@launch
                }
            }
            catch (e: Exception) {
                /*
                * TODO Figure out how we should handle the case where the exception was due to something in the SDK and not in the Kratos service policy
                * This is a kind of off hand answer that will cause an rejection of the asynchronous call if the Kratos call throws an exception
                * */
                promise.reject(
                    HALO_KRATOS_FAILED,
                    e)
                return@launch
            }
            // The promise is settled later from the transfer listener, not when this block
            // returns. Only exceptions thrown while preparing or starting the upload reach the
            // catch below.
            try {
                AxleLog.info(TAG, "Started uploading session assets for $s3SessionKey")
                /*
                * At this point there are two parallel processes going on.
                * One is a message queue based S3 transfer operation that will initiate the transfer
                * The other is through the Promise previously mentioned.
                */
                val timeAtStart = SystemClock.elapsedRealtime()

                //Create a KMS client that can access a User's CMK
                val kmsClient = AWSKMSClient(transferUtility.credentialProvider)
                // The encryption metadata is sent as S3 user metadata with the upload.
                // downloadSessionAssets reads it back with encryptionMetadataFromS3ObjectMetadata
                // to rebuild the cipher.
                val (encryptedZipFile, unusedEncryptionMetaData) = generateDataForUpload(kmsClient,
                        sessionId, assetUriList, actorId)
                // The bucket and key prefix are resolved from the privacy context token. The same
                // token must be used on download and delete to address the same object.
                val storagePath = transferUtility.credentialProvider.getStoragePath(privacyContextToken)
                transferUtility.transferUtility.upload(
                        storagePath.bucket,
                        generateFullS3Key(s3SessionKey, storagePath),
                        encryptedZipFile,
                        unusedEncryptionMetaData
                ).setTransferListener(object : TransferListener {

                    override fun onStateChanged(id: Int, state: TransferState) {
                        if (TransferState.COMPLETED == state) {
                            val duration = SystemClock.elapsedRealtime() - timeAtStart
                            AxleLog.info(name,
                                    "Uploaded successfully $s3SessionKey, time $duration")
                            // The temporary encrypted file in the cache dir is removed on both
                            // completion and error, so repeated uploads of one session reuse the
                            // same name without piling up files.
                            encryptedZipFile.delete()

                            promise.resolve(null)
                        }
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}

                    override fun onError(id: Int, ex: Exception) {
                        AxleLog.error(name, "Failed to upload $s3SessionKey", ex)
                        encryptedZipFile.delete()

                        promise.reject(
                                "FAILED_TO_UPLOAD",
                                ex)
                    }
                })
            } catch (ex: Exception) {
                AxleLog.error(TAG,
                        "Exception while uploading session $s3SessionKey", ex)
                promise.reject(ex.message, ex)
            }
        }
    }

    /**
     * This method provides saving list of session's asset
     * @param sessionIdList This param is list of session id
     * @param s3SessionKeyMap This is the list of map of session id to s3 session key (session id with timestamp)
     * @param assetUriMap This is the map of session id to list of uri of asset
     * @param actorId the voice recognition profile user id
     * @param privacyContextToken JWE Token used for authorizing datastore access
     */
    @ReactMethod
    fun saveAllSessionAssets(sessionIdList: ReadableArray,
                             s3SessionKeyMap: ReadableMap,
                             assetUriMap: ReadableMap,
                             actorId: String,
                             privacyContextToken: String,
                             promise: Promise) {
        launch {
            try {
                //Check with kratos to see if it is allowed to do a Halo client operation
                val kratosResponse = evaluateKratosPolicy(actorId, HALO_RESOURCE_ANY, KratosActions.WRITE, privacyContextToken)
                //If it's not allowed return a failed response
                if (kratosResponse == KratosEvaluationResponse.DENY) {
                    promise.reject(
                        HALO_KRATOS_ACCESS_DENIED,
                        Error(HALO_KRATOS_ACCESS_DENIED))
                    return@launch
                }
            }
            catch (e: KratosError) {
                /*
                * TODO Figure out how we should handle the case where the exception was due to something in the SDK and not in the Kratos service policy
                * This is a kind of off hand answer that will cause an rejection of the asynchronous call if the Kratos call throws an exception
                * */
                promise.reject(
                    HALO_KRATOS_FAILED,
                    e)
                return@launch
            }
            try {
                AxleLog.info(TAG, "Started uploading multiple session assets")
                val s3TransferUtility = transferUtility.transferUtility
                /*
                * At this point there are two parallel processes going on.
                * One is a message queue based S3 transfer operation that will initiate the transfer
                * The other is through the Promise previously mentioned.
                */
                val successObservers = mutableListOf<Int>()
                val timeAtStart = SystemClock.elapsedRealtime()
                val totalSessionIds = sessionIdList.size()
                if (totalSessionIds == 0) {
                    promise.resolve(null)
                    return@launch
                }
                val kmsClient = AWSKMSClient(transferUtility.credentialProvider)

                for (index in 0 until totalSessionIds) {
                    // The non-null assertions make a session id that is missing from either map
                    // throw. The outer catch then rejects the promise, but uploads already started
                    // by earlier iterations keep running.
                    val sessionId = sessionIdList.getString(index)!!
                    val s3SessionKey = s3SessionKeyMap.getString(sessionId)!!
                    val assetUriList = assetUriMap.getArray(sessionId)!!

                    val (encryptedZipFile, unusedEncryptionMetaData) = generateDataForUpload(
                        kmsClient, sessionId, assetUriList, actorId)
                    val storagePath = transferUtility.credentialProvider.getStoragePath(privacyContextToken)
                    s3TransferUtility.upload(
                            storagePath.bucket,
                            generateFullS3Key(s3SessionKey, storagePath),
                            encryptedZipFile,
                            unusedEncryptionMetaData
                    ).setTransferListener(object : TransferListener {

                        override fun onStateChanged(id: Int, state: TransferState) {
                            if (TransferState.COMPLETED == state) {
                                successObservers.add(id)
                                val duration = SystemClock.elapsedRealtime() - timeAtStart
                                AxleLog.info(name,
                                        "Uploaded $s3SessionKey successfully, time $duration")
                                encryptedZipFile.delete()
                            }
                            // This check runs on every state change, not only on COMPLETED, and
                            // compares the number of completed transfer ids against the number of
                            // sessions. The promise resolves once all uploads report completion.
                            // Any single onError rejects it first, and later completions cannot
                            // change an already settled promise.
                            if (successObservers.size == sessionIdList.size()) {
                                val totalDuration = SystemClock.elapsedRealtime() - timeAtStart
                                AxleLog.info(TAG, "Successfully uploaded all sessions, total duration $totalDuration")

                                promise.resolve(null)
                            }
                        }

                        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}

                        override fun onError(id: Int, ex: Exception) {
                            AxleLog.error(name, "Failed to upload $s3SessionKey", ex)
                            encryptedZipFile.delete()
                            promise.reject(
                                    "FAILED_TO_UPLOAD",
                                    ex)
                        }
                    })
                }
            } catch (ex: Exception) {
                AxleLog.error(TAG,
                        "Exception while uploading sessions $sessionIdList", ex)
                promise.reject(ex.message, ex)
            }
        }
    }

    /**
     * This method provides downloading session's asset
     * @param sessionId
     * @param s3SessionKey This is the session id with timestamp
     * @param actorId the voice recognition profile user id
     * @param privacyContextToken JWE Token used for authorizing datastore access
     */
    @ReactMethod
    fun downloadSessionAssets(sessionId: String, s3SessionKey: String, actorId: String, privacyContextToken: String, promise: Promise) = launch {
        try {
            //Check with kratos to see if it is allowed to do a Halo client operation
            val kratosResponse = evaluateKratosPolicy(actorId, HALO_RESOURCE_ANY, KratosActions.READ, privacyContextToken)
            //If it's not allowed return a failed response
            if (kratosResponse == KratosEvaluationResponse.DENY) {
                 promise.reject(
                    HALO_KRATOS_ACCESS_DENIED,
                    Error(HALO_KRATOS_ACCESS_DENIED))
                return@launch
            }
        }
        catch (e: Exception) {
            /*
            * TODO Figure out how we should handle the case where the exception was due to something in the SDK and not in the Kratos service policy
            * This is a kind of off hand answer that will cause an rejection of the asynchronous call if the Kratos call throws an exception
            * */
            promise.reject(
                HALO_KRATOS_FAILED,
                e)
            return@launch
        }
        try {
            AxleLog.info(TAG, "Started downloading session assets for $s3SessionKey")
            /*
            * At this point there are two parallel processes going on.
            * One is a message queue based S3 transfer operation that will initiate the transfer
            * The other is through the Promise previously mentioned.
            */
            val timeAtStart = SystemClock.elapsedRealtime()
            val storagePath = transferUtility.credentialProvider.getStoragePath(privacyContextToken)
            // The object metadata is fetched before the download because the decryption cipher
            // needs the stored encryption metadata. This step throws and rejects the promise if
            // the object does not exist.
            val sessionAssetsMetadata = transferUtility.s3Client
                    .getObjectMetadata(
                            GetObjectMetadataRequest(
                                    storagePath.bucket,
                                    generateFullS3Key(s3SessionKey, storagePath)))
            val encryptionMetadata = encryptionMetadataFromS3ObjectMetadata(
                    sessionAssetsMetadata.userMetadata)

            // The encryption context must match the one used by zipThenEncrypt for the same actor,
            // or KMS will refuse to unwrap the key.
            val encryptionContext = mapOf(Pair("ActorId", actorId))
            val kmsClient = AWSKMSClient(transferUtility.credentialProvider)

            /**
             * Create a cipher which is then used to decrypt the downloaded bytes
             */
            val decryptionCipher = KMSEncryptionUtils.decryptCipher(encryptionContext,
                    encryptionMetadata, kmsClient)

            // The local path depends only on sessionId, so two concurrent downloads of the same
            // session would share one file.
            val encZipFile = File(reactContext.cacheDir, "$sessionId.enc")
            transferUtility.transferUtility.download(
                    storagePath.bucket,
                    generateFullS3Key(s3SessionKey, storagePath),
                    encZipFile
            ).setTransferListener(object : TransferListener {

                override fun onStateChanged(id: Int, state: TransferState) {
                    if (TransferState.COMPLETED == state) {
                        val duration = SystemClock.elapsedRealtime() - timeAtStart
                        AxleLog.info(name,
                                "Encrypted session $s3SessionKey  download successfully, time $duration")
                        try {
                            //Decrypt file
                            val decryptedBytes = decryptionCipher.doFinal(IOUtils.toByteArray(encZipFile.inputStream()))
                            //Unzip contents
                            unzipStream(decryptedBytes.inputStream(), assetDir)
                            AxleLog.info(name, "Decryption successful for $s3SessionKey")
                            encZipFile.delete()

                            promise.resolve(null)
                        } catch (ex: Exception) {
                            AxleLog.error(name, "Failed to decrypt or unzip $s3SessionKey", ex)
                            encZipFile.delete()
                            promise.reject("FAILED_TO_DOWNLOAD_SESSION_ASSETS", ex)
                        }
                     }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}

                override fun onError(id: Int, ex: Exception) {
                    AxleLog.error(name, "Failed to download $s3SessionKey", ex)
                    encZipFile.delete()
                    promise.reject("FAILED_TO_DOWNLOAD_SESSION_ASSETS", ex )
                }
            })
            // This message is logged as soon as the transfer is queued, before the download has
            // actually finished.
            AxleLog.info(TAG, "Successfully downloaded session assets for $s3SessionKey")
        } catch (ex: Exception) {
            AxleLog.error(TAG,
                    "Exception while downloading assets for session key $s3SessionKey", ex)
            promise.reject("FAILED_TO_DOWNLOAD_SESSION_ASSETS", ex)
        }
    }

    /**
     * This method provides deleting assets from the cloud for a session
     * @param s3SessionKey session key on cloud
     * @param privacyContextToken JWE Token used for authorizing datastore access
     */
    @ReactMethod
    fun deleteSessionAssets(s3SessionKey: String, privacyContextToken: String, promise: Promise) = asyncPromise(promise) {
        try {
            //Check with kratos to see if it is allowed to do a Halo client operation
            val kratosResponse = evaluateKratosPolicy(HALO_RESOURCE_ANY, HALO_RESOURCE_ANY, KratosActions.WRITE, privacyContextToken)
            //If it's not allowed return a failed response
            if (kratosResponse == KratosEvaluationResponse.DENY) {
                 promise.reject(
                    HALO_KRATOS_ACCESS_DENIED,
                    Error(HALO_KRATOS_ACCESS_DENIED))
                return@asyncPromise
            }
        }
        catch (e: Exception) {
            /*
            * TODO Figure out how we should handle the case where the exception was due to something in the SDK and not in the Kratos service policy
            * This is a kind of off hand answer that will cause an rejection of the asynchronous call if the Kratos call throws an exception
            *
           **/
            promise.reject(
                HALO_KRATOS_FAILED,
                e)
            return@asyncPromise
        }
        try {
            val s3client = transferUtility.s3Client
            val storagePath = transferUtility.credentialProvider.getStoragePath(privacyContextToken)
            s3client.deleteObject(
                    DeleteObjectRequest(
                            storagePath.bucket,
                            generateFullS3Key(s3SessionKey, storagePath)
                    )
            )
            promise.resolve(null)
        } catch (ex: Exception) {
            AxleLog.error(TAG,
                    "Failed to delete assets for session [$s3SessionKey]")
            promise.reject(
                "FAILED_TO_DELETE_SESSION_ASSETS",
                ex)
        }
    }

    /**
     * This method provides deleting all assets from the cloud
     */
    @ReactMethod
    fun deleteAllAssetsFromCloud(privacyContextToken: String, promise: Promise) = asyncPromise(promise) {
        try {
            //Check with kratos to see if it is allowed to do a Halo client operation
            val kratosResponse = evaluateKratosPolicy(HALO_RESOURCE_ANY, HALO_RESOURCE_ANY, KratosActions.WRITE, privacyContextToken)
            //If it's not allowed return a failed response
            if (kratosResponse == KratosEvaluationResponse.DENY) {
                promise.reject(
                    HALO_KRATOS_ACCESS_DENIED,
                    Error(HALO_KRATOS_ACCESS_DENIED))
                return@asyncPromise
            }
        }
        catch (e: KratosError) {
            /*
            * TODO Figure out how we should handle the case where the exception was due to something in the SDK and not in the Kratos service policy
            * This is a kind of off hand answer that will cause an rejection of the asynchronous call if the Kratos call throws an exception
            * */
            promise.reject(
                HALO_KRATOS_FAILED,
                e)
            return@asyncPromise
        }
        try {
            val s3Client = transferUtility.s3Client
            val storagePath = transferUtility.credentialProvider.getStoragePath(privacyContextToken)
            var objectListRequest = ListObjectsV2Request()
                .withBucketName(storagePath.bucket)
                .withPrefix(storagePath.keyPrefix)
                .withMaxKeys(1000)
            // Each page lists at most 1000 keys, which is also the largest batch one DeleteObjects
            // request accepts, so each page is removed in one call. The loop ends on an empty page
            // or when the listing is not truncated; the continuation token is only carried forward
            // after a non-empty page. This method never calls promise.resolve on success, so the
            // caller relies on whatever asyncPromise does when the block returns.
            do {
                val objectList = s3Client.listObjectsV2(objectListRequest)
                if (objectList.objectSummaries.isNotEmpty()) {
                    val deleteObjectsRequest = DeleteObjectsRequest(storagePath.bucket)
                        .withKeys(objectList.objectSummaries.map {
                            DeleteObjectsRequest.KeyVersion(it.key)
                        })
                    s3Client.deleteObjects(deleteObjectsRequest)
                    objectListRequest.continuationToken = objectList.nextContinuationToken
                }
            } while (objectList.objectSummaries.isNotEmpty() && objectList.isTruncated)
        } catch (ex: Exception) {
            AxleLog.error(TAG,
                "Failed to delete all assets", ex)
            promise.reject(
                "FAILED_TO_DELETE_SESSION_ASSETS",
                ex)
        }
    }

    /**
     * Generates a zip file with the method zipThenEncrypt over a list of asset URIs
     *
     * @param kmsClient An instance of an AWKKMSClient used to encrypt the zipped file with a KMS key
     * @param sessionId A session id these files are associated with
     * @param assetUrisSession An array of asset URIs to zip and encrypt
     * @param actorId The actor id to use for encryption context
     *
     * @return a Pair that has as the first position the encrypted zip file of the asset files
     * and as the second the object metadata describing its encryption
     */
    @Throws(IOException::class)
    internal fun generateDataForUpload(kmsClient: AWSKMSClient,
                                       sessionId: String,
                                       assetUrisSession: ReadableArray,
                                       actorId: String
    ): Pair<File, ObjectMetadata> {
        // Every URI is checked before any zipping starts. One invalid URI or missing file throws
        // IllegalArgumentException and nothing is uploaded.
        val assets: MutableList<File> = mutableListOf()
        for (index in 0 until assetUrisSession.size()){
            /**
             * uri to file object
             */
            val sessionUri = assetUrisSession.getString(index)
            // A valid URL is still required to map to a regular local file. Only the path part of
            // the URI is used.
            if(!URLUtil.isValidUrl(sessionUri)){
                throw IllegalArgumentException( "INVALID_URI. $sessionUri is not valid.")
            }
            val sessionPath = Uri.parse(sessionUri).path
            val sessionFile = File(sessionPath)
            if(!sessionFile.isFile){
                throw IllegalArgumentException( "INVALID_FILE. File ${sessionFile.name} is not a real file.")
            }
            assets.add(sessionFile)
        }

        // The zip and encrypt step is recorded as a metric named "zipThenEncrypt".
        val (zipData, encryptionMetadata) =
            metrics.decorate("zipThenEncrypt") { zipThenEncrypt(kmsClient, assets, actorId) }
        val metadata = ObjectMetadata()
        // These keys form the stored contract read by encryptionMetadataFromS3ObjectMetadata, so
        // renaming any of them breaks decryption of objects already uploaded. The tag length is
        // stored as a decimal string.
        metadata.userMetadata = mapOf<String, String>(
                "iv" to encryptionMetadata.iv,
                "cek-alg" to encryptionMetadata.contentEncryptionAlgorithm,
                "key" to encryptionMetadata.key,
                "kms" to encryptionMetadata.keyWrappingAlgorithm,
                "tag-len" to encryptionMetadata.tagLength.toString(),
                "os" to "Android"
        )
        // The encrypted bytes are written to the cache dir under sessionId.enc, overwriting any
        // leftover file from an earlier attempt.
        val encryptedZipFile =
                zipData.inputStream().use { stream ->
                    val encZipFile = File(reactContext.cacheDir, "$sessionId.enc")
                    encZipFile.outputStream().use { out ->
                        stream.copyTo(out)
                    }
                    encZipFile
                }
        return Pair(encryptedZipFile, metadata)
    }
}

private const val TAG = "CloudStorageModule"
private const val HALO_KRATOS_FAILED = "CLOUD_STORAGE_KRATOS_FAILURE"
private const val HALO_KRATOS_ACCESS_DENIED = "CLOUD_STORAGE_PRIVACY_ACCESS_DENIED"
/**
 * This is the wildcard resource id used for every policy check in this module.
 */
private const val HALO_RESOURCE_ANY = "amzn1.halo.any"
