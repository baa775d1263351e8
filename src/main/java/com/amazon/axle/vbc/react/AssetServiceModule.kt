/*
 * Connects React Native to asset file storage. It keeps a private asset directory under
 * noBackupFilesDir, where it moves, lists, sizes and deletes files, and it moves objects to and
 * from S3 using per-call session credentials through EASTransferUtility instances from a shared
 * builder. A second group of methods works on a separate tree under cacheDir (the domain folder
 * plus a directory name) and fetches URLs through DownloadTask on a thread pool that can be
 * replaced. Asset ids and names are resolved through getFileInAssetCache or getAssetFilePath,
 * which refuse paths that canonicalize outside their base. At construction a coroutine removes
 * leftover twirl videos and records a timing metric.
 */
package com.amazon.axle.vbc.react

import android.net.Uri
import android.os.SystemClock
import android.webkit.URLUtil
import com.amazon.axle.vbc.camera.util.VideoUtils
import com.amazon.axle.vbc.react.data.AssetStorageResult
import com.amazon.axle.vbc.react.data.EphemeralAsset
import com.amazon.axle.vbc.react.data.SessionCredentials
import com.amazon.axle.vbc.react.utils.AssetServiceConsts
import com.amazon.axle.vbc.react.utils.DirNames
import com.amazon.axle.vbc.react.utils.DownloadTask
import com.amazon.axle.vbc.react.utils.createDirectory
import com.amazon.axle.vbc.react.utils.fileExists
import com.amazon.axle.vbc.react.utils.logAndReject
import com.amazon.axle.vbc.s3transfer.CachedEASTransferUtilityBuilder
import com.amazon.axle.vbc.s3transfer.EASTransferUtility
import com.amazon.weblab.mobile.metrics.ApplicationContextHolder
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.PromiseRejection
import com.amazon.wellness.platform.react.asyncPromise
import com.amazonaws.AmazonClientException
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.services.s3.model.GetObjectRequest
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import com.amazonaws.services.s3.model.ResponseHeaderOverrides
import com.amazonaws.services.s3.model.S3Object
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

/**
 * Runs as a ScopedReactModule on defaultDispatcher, so the launch blocks below run in the module's
 * coroutine scope. Property initializers and the init block run in declaration order, so assetDir
 * is set before the cleanup coroutine is launched.
 */
class AssetServiceModule(internal val reactContext: ReactApplicationContext) :
    ScopedReactModule(reactContext, defaultDispatcher) {

    /**
     * One download thread per available processor. With 8 cores, up to 8 DownloadTasks run at once
     * and later ones wait in the queue.
     */
    private val downloadExecutorPoolSize = Runtime.getRuntime().availableProcessors()

    /**
     * A var because cancelActiveAssetDownloads shuts this pool down and puts in a new one of the
     * same size. downloadAssetTo reads whichever pool is current when it is called.
     */
    private var downloadTasksExecutor: ExecutorService = Executors.newFixedThreadPool(downloadExecutorPoolSize)

    companion object {
        private const val ASSET_DIR_NAME = "asset"
        // Process-wide cache shared by every module instance. getServiceMetrics fills it on first
        // use.
        private var METRICS: ServiceMetrics? = null
        // Returns the cached metrics, creating them under the companion's lock on the first call.
        // Callers treat a null result as having no metrics available.
        private fun getServiceMetrics(reactContext: ReactApplicationContext): ServiceMetrics? {
            if (METRICS == null) {
                synchronized(this) {
                    METRICS = reactContext.createServiceMetrics(
                        "AssetServiceModule",
                        MetricOptions(false)
                    )
                }
            }
            return METRICS
        }

        // On the companion so the directory path can be computed without a module instance. It
        // sits in noBackupFilesDir, which Android leaves out of auto-backup.
        fun assetDirectory(reactContext: ReactApplicationContext): File {
            return File(reactContext.noBackupFilesDir, ASSET_DIR_NAME)
        }
    }

    /**
     * Created at construction if missing, so the methods below can assume the directory is there.
     */
    internal val assetDir: File = assetDirectory(reactContext).apply {
        if (!exists()) this.mkdirs()
    }

    init {
        // Construction does not wait for this coroutine; failures are logged inside
        // deleteUnnecessaryVideoFiles.
        launch { deleteUnnecessaryVideoFiles() }
    }

    private val transferUtilityBuilder = CachedEASTransferUtilityBuilder()

    @ReactMethod
    fun getLocalAssets(assetIds: ReadableArray, promise: Promise) = asyncPromise(promise) {
        val assetFiles: List<File> = assetIds.toArrayList().map { getFileInAssetCache(it as String) }

        return@asyncPromise Arguments.createArray().apply {
            // Send back all the assets that are locally available
            assetFiles.forEach { assetFile ->
                if (assetFile.exists()) pushString(Uri.fromFile(assetFile).toString()) else pushNull()
            }
        }
    }

    @ReactMethod
    fun moveAssetToCache(oldAssetPath: String, newAssetName: String, promise: Promise) = asyncPromise(promise) {
        // Rejects strings that are not URLs at all before Uri.parse runs.
        if (!URLUtil.isValidUrl(oldAssetPath)) {
            throw PromiseRejection("MOVE_ASSET_FAILED_TO_PARSE_URI", "Uri isn't a valid local file path: $oldAssetPath")
        }

        val uri = Uri.parse(oldAssetPath)
        val oldAssetFile = File(uri.path)
        val newAssetFile = getFileInAssetCache(newAssetName)
        // Creates the destination as an empty file if it is absent; the rename below then moves
        // the source onto that name.
        newAssetFile.createNewFile()

        AxleLog.debug(
            "VBC_AssetServiceModule",
            "old path: ${oldAssetFile.path} new asset path: ${newAssetFile.path}"
        )

        // renameTo signals failure by returning false rather than throwing, for example when the
        // source and the destination are on different filesystems.
        val success: Boolean = oldAssetFile.renameTo(newAssetFile)
        if (!success) {
            AxleLog.error("VBC_AssetServiceModule", "Rename of asset file failed ")
            throw PromiseRejection("MOVE_ASSET_FAILED", "Failed to rename asset: $oldAssetPath")
        }

        val assetUri = Uri.fromFile(newAssetFile).toString()

        // No transfer took place, so the rate field is reported as 0.0.
        return@asyncPromise AssetStorageResult(
            assetUri,
            0.0
        ).toReact()
    }

    /**
     * Unlike the asyncPromise methods, this one settles the promise itself: at once for a bad URL,
     * and later from the transfer listener or the catch block. It returns right after launching
     * the coroutine.
     */
    @ReactMethod
    fun putEphemeralS3Object(
        assetKey: ReadableMap,
        credentials: ReadableMap,
        localFilePath: String,
        promise: Promise
    ) {
        AxleLog.info(
            "VBC_AssetServiceModule",
            "Attempting Storing Asset uri(" + localFilePath + ") to " + assetKey + "..."
        )

        if (!URLUtil.isValidUrl(localFilePath)) {
            promise.reject(
                "PUT_ASSET_FAILED_TO_PARSE_URI",
                "Uri isn't a valid local file path: $localFilePath"
            )
            return
        }

        val castedCredentials = SessionCredentials.fromReact(credentials)
        val castedAssetKey = EphemeralAsset.fromReact(assetKey)
        val uri = Uri.parse(localFilePath)
        val oldAssetFile = File(uri.path)
        // The size is read before the upload and used for the rate figure; length() returns 0 for
        // a missing file.
        val fileSize = oldAssetFile.length()

        // Asks S3 to encrypt the object server-side with KMS, using the key named in the header.
        val metadata = ObjectMetadata()
        metadata.sseAlgorithm = ObjectMetadata.KMS_SERVER_SIDE_ENCRYPTION
        metadata.setHeader("x-amz-server-side-encryption-aws-kms-key-id", "arn:aws:kms:us-east-1:ACCOUNT_ID:key/KMS_KEY_ID");

        launch {
            try{
                // The timer starts before the transfer utility is built, so setup time counts
                // toward the duration.
                var startTime = SystemClock.elapsedRealtime()
                val transferUtility = makeEphemeralTransferUtility(
                    reactContext,
                    castedCredentials,
                    castedAssetKey.region
                ).transferUtility
                // upload only starts the transfer; its outcome arrives through the listener set on
                // the returned observer. The catch below covers exceptions thrown while building
                // or starting the transfer.
                transferUtility.upload(
                    castedAssetKey.bucket,
                    castedAssetKey.key,
                    oldAssetFile,
                    metadata
                )
                    .setTransferListener(object : TransferListener {
                        override fun onStateChanged(id: Int, state: TransferState) {
                            // Only COMPLETED resolves. Other states are ignored here, and errors
                            // arrive through onError.
                            if (TransferState.COMPLETED == state) {
                                val endTime = SystemClock.elapsedRealtime()
                                AxleLog.debug(
                                    "VBC_AssetServiceModule",
                                    "Successful upload of ephemeral asset file: $localFilePath"
                                )
                                // The rate is in bytes per millisecond: 2,000,000 bytes in 500 ms
                                // gives 4000.0. The max with 1 keeps a finish within the same
                                // millisecond from dividing by zero. The URI sent back is the
                                // local path passed in.
                                val result = AssetStorageResult(
                                    localFilePath,
                                    (fileSize/(Math.max(1, endTime - startTime)).toDouble()),
                                )
                                promise.resolve(result.toReact())
                            }
                        }

                        override fun onProgressChanged(id: Int, current: Long, total: Long) {}
                        override fun onError(id: Int, ex: Exception) {
                            // Logs under the module's getName() value rather than the tag used
                            // elsewhere.
                            AxleLog.error(
                                name,
                                "Failed to upload " + localFilePath, ex
                            )
                            promise.reject("FAILED_TO_UPLOAD", ex)
                        }
                    })
            } catch (e: Exception) {
                AxleLog.error(
                    "VBC_AssetServiceModule",
                    "Exception while uploading $localFilePath",
                    e
                )
                // The exception message is passed as the rejection code.
                promise.reject(e.message, e)
            }
        }
    }

    /**
     * Uploads a string as the object body. The blocking upload runs inside asyncPromise, which
     * resolves with AssetStorageResult.toReact().
     */
    @ReactMethod
    fun putEphemeralS3ObjectContent(
        assetKey: ReadableMap,
        credentials: ReadableMap,
        content: String,
        promise: Promise
    ) =
        asyncPromise (promise) {
            putEphemeralS3ObjectContent(
                EphemeralAsset.fromReact(assetKey),
                SessionCredentials.fromReact(credentials),
                content,
            ).toReact()
        }

    /**
     * Encodes the content as UTF-8 and sends it with a single putObject. The result carries an
     * empty URI, because no local file exists, and a rate in bytes per millisecond; for example,
     * 3000 bytes in 6 ms gives 500.0.
     */
    private fun putEphemeralS3ObjectContent(
        assetKey: EphemeralAsset,
        credentials: SessionCredentials,
        content: String,
    ): AssetStorageResult {
        AxleLog.info(
            "VBC_AssetServiceModule",
            "Attempting Storing Asset content to $assetKey..."
        )

        val contentBytes = content.toByteArray(Charsets.UTF_8)
        val contentLength = contentBytes.size
        val contentStream = ByteArrayInputStream(contentBytes)
        val metadata = ObjectMetadata()
        metadata.sseAlgorithm = ObjectMetadata.KMS_SERVER_SIDE_ENCRYPTION
        metadata.setHeader("x-amz-server-side-encryption-aws-kms-key-id", "arn:aws:kms:us-east-1:ACCOUNT_ID:key/KMS_KEY_ID");
        // The length is set explicitly because the body is a stream. It is the UTF-8 byte count,
        // which differs from content.length for non-ASCII text: é is one char but two bytes.
        metadata.contentLength = contentLength.toLong()
        val upload = PutObjectRequest(assetKey.bucket, assetKey.key, contentStream, metadata)
        val uploadTimeMillis = putEphemeralS3Object(assetKey, credentials, upload)
        AxleLog.debug(
            "VBC_AssetServiceModule",
            "Successful upload of ephemeral asset to $assetKey"
        )
        return AssetStorageResult("", (contentLength/(Math.max(1, uploadTimeMillis)).toDouble()))
    }

    /**
     * Runs a blocking putObject through the S3 client of a transfer utility obtained for this call
     * and returns the wall-clock duration in milliseconds. AmazonServiceException extends
     * AmazonClientException, so failures on both the service side and the client side become
     * PUT_ASSET_FAILED.
     */
    private fun putEphemeralS3Object(
        assetKey: EphemeralAsset,
        credentials: SessionCredentials,
        upload: PutObjectRequest
    ): Long {
        val castedAssetKey = assetKey
        val transferUtility = makeEphemeralTransferUtility(
            reactContext,
            credentials,
            castedAssetKey.region
        )
        // currentTimeMillis follows the wall clock, so a clock change during the upload shifts the
        // result. The caller's max(1, …) still keeps the divisor at least 1.
        val start = System.currentTimeMillis()
        try {
            transferUtility.s3Client.putObject(upload)
        } catch (e: AmazonClientException) {
            AxleLog.error("VBC_AssetServiceModule", "Cannot upload asset ${castedAssetKey.key} ", e)
            throw PromiseException("PUT_ASSET_FAILED", e)
        }
        return System.currentTimeMillis() - start
    }

    @ReactMethod
    fun getConsumedStorageSize(promise: Promise) = asyncPromise (promise) {
        try {
            if (assetDir.exists() && assetDir.isDirectory) {
                return@asyncPromise calculateFileSize(assetDir).toDouble()
            } else {
                return@asyncPromise 0.0
            }
        } catch (e: Exception) {
            AxleLog.error(
                "VBC_AssetServiceModule",
                "Couldn't calculate size of asset directory",
                e
            )
            throw PromiseException("CALCULATE_CONSUMED_STORAGE_FAILED", e)
        }
    }

    /**
     * Sums file lengths depth-first; directories themselves add nothing. Example: a.bin (100
     * bytes) plus sub/b.bin (50 bytes) gives 150.
     */
    private fun calculateFileSize(directory: File): Long {
        var length = 0L

        for (file in directory.listFiles()) {
            length += if (file.isFile) {
                file.length()
            } else {
                calculateFileSize(file)
            }
        }

        return length
    }

    /**
     * Every id is resolved inside assetDir before anything is deleted, so one bad id rejects the
     * whole call with nothing removed. Missing files are skipped, and the promise resolves true
     * whenever nothing throws, whatever each delete returned.
     */
    @ReactMethod
    fun deleteAllAssets(assetIds: ReadableArray, promise: Promise) = asyncPromise (promise) {
        val assetFiles: List<File> = assetIds.toArrayList().map { getFileInAssetCache(it as String) }

        try {
            assetFiles.forEach { assetFile ->
                if (assetFile.exists())
                    deleteFile(Uri.fromFile(assetFile))
            }
        } catch (e: Exception) {
            throw PromiseException("DELETE_ASSETS_FAILED", e)
        }
        true
    }

    /**
     * Resolves true only when the URI points to an existing regular file and that file was
     * deleted. Missing paths and directories resolve false.
     */
    @ReactMethod
    fun deleteFile(fileSystemUri: String, promise: Promise) = asyncPromise(promise) {
        if (!URLUtil.isValidUrl(fileSystemUri)) {
            throw PromiseRejection(
                "DELETE_ASSET_FAILED_TO_PARSE_URI",
                "Uri isn't a valid local file path: $fileSystemUri"
            )
        }

        deleteFile(Uri.parse(fileSystemUri))
    }

    /**
     * Any exception, including the NullPointerException from File(null) when the URI has no path,
     * is rewrapped as DELETE_ASSET_FAILED.
     */
    private fun deleteFile(uri: Uri): Boolean {
        return try {
            val file = File(uri.path)
            if (file.exists() && file.isFile) {
                file.delete()
            } else {
                AxleLog.warn("VBC_AssetServiceModule", "Skipping deletion of $uri")
                false
            }
        } catch (e: Exception) {
            throw PromiseException("DELETE_ASSET_FAILED", e)
        }
    }

    /**
     * Downloads the S3 object to fileName inside assetDir and resolves with its file URI and a
     * transfer rate.
     */
    @ReactMethod
    fun getEphemeralS3Object(
        assetKey: ReadableMap,
        credentials: ReadableMap,
        fileName: String,
        promise: Promise,
    ) = asyncPromise(promise) {
        getEphemeralS3Object(
            EphemeralAsset.fromReact(assetKey),
            SessionCredentials.fromReact(credentials),
            fileName
        ).toReact()
    }

    /**
     * Builds an S3 client for the key's region, streams the object into a temporary file next to
     * the target, then renames it into place. Any failure after the URI check, including a failed
     * rename, is logged and rejected as GET_ASSET_FAILED_S3.
     */
    private fun getEphemeralS3Object(
        assetKey: EphemeralAsset,
        credentials: SessionCredentials,
        fileName: String
    ): AssetStorageResult {
        AxleLog.info(
            "VBC_AssetServiceModule",
            "Attempting Getting Asset uri(" + fileName + ") to " + assetKey + "..."
        )

        // get S3 client
        val s3Client = makeEphemeralTransferUtility(
            reactContext,
            credentials,
            assetKey.region
        ).s3Client

        // generate new file
        val newFile = getFileInAssetCache(fileName)
        val assetUri = Uri.fromFile(newFile).toString()
        if (!URLUtil.isValidUrl(assetUri)) {
            AxleLog.error(
                "VBC_AssetServiceModule",
                "AssetUri $assetUri is not valid"
            )
            throw PromiseRejection(
                "GET_ASSET_FAILED_TO_PARSE_URI",
                "Uri isn't a valid local file path: $assetUri"
            )
        }

        try {
            val getObjectRequest = GetObjectRequest(assetKey.bucket, assetKey.key)
            var objectContent : InputStream
            val s3Object: S3Object
            // The timer covers the request, the body download and the copy to disk.
            var start = SystemClock.elapsedRealtime()

            // For names containing meshVertices, the response's Content-Encoding header is
            // overridden to identity and the body is decompressed here with GZIPInputStream, so
            // the stored file holds the decompressed bytes. Other objects are copied unchanged.
            if(fileName.contains("meshVertices")) {
                val headerOverrides = ResponseHeaderOverrides().withContentEncoding("identity")
                getObjectRequest.responseHeaders = headerOverrides
                s3Object = s3Client.getObject(getObjectRequest)
                objectContent = GZIPInputStream(s3Object.objectContent)
            }
            else {
                s3Object = s3Client.getObject(getObjectRequest)
                objectContent  = s3Object.objectContent
            }
            // Download to a temporary file first, then rename, so it's not possible for other
            // applications code to open files that are still in the process of downloading.
            val tempFile = File.createTempFile(
                "s3Contents",
                ".tmp",
                newFile.parentFile
            )
            // use closes the input, including the wrapped S3 stream in the mesh case, even when
            // the copy fails.
            objectContent.use{ input ->
                tempFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            val end = SystemClock.elapsedRealtime()
            // Overwrite anything that was already there
            if (!tempFile.renameTo(newFile)) {
                throw Exception("Failed to rename temporary file to its ultimate destination")
            }
            // The rate is the size S3 reports divided by the elapsed milliseconds; for
            // meshVertices files that is the compressed size, not the bytes written. Example:
            // 1,048,576 bytes in 256 ms gives 4096.0.
            val kbps = s3Object.objectMetadata.contentLength / Math.max(1, end - start).toDouble()
            return AssetStorageResult(assetUri, kbps)
        } catch (e: Exception) {
            AxleLog.error(
                "VBC_AssetServiceModule",
                "Exception getting asset file: ${assetKey.bucket} ${assetKey.key}",
                e
            )
            throw PromiseException("GET_ASSET_FAILED_S3", e)
        }
    }

    /**
     * The name JavaScript uses to reach this module, and the value logged as name in the upload
     * listener.
     */
    override fun getName(): String = "AssetService"

    /**
     * Synchronized so concurrent callers use the shared builder one at a time. Each S3 method
     * calls this with the region and credentials of its own request.
     */
    @Synchronized
    internal fun makeEphemeralTransferUtility(
        reactContext: ReactApplicationContext,
        credentials: SessionCredentials,
        region: String
    ): EASTransferUtility = transferUtilityBuilder.makeTransferUtility(reactContext, region, credentials)

    /**
     * Maps an id to a file under baseDirectory; nested ids such as sub/x are allowed. Ids such as
     * ../x, which canonicalize outside the base, are refused, and so are ids that resolve to the
     * base itself.
     */
    private fun getFileInAssetCache(assetId: String, baseDirectory: File = assetDir): File {
        val file = File(baseDirectory, assetId)
        if (!isWithinDirectory(file, baseDirectory)) {
            throw PromiseRejection(
                "INVALID_ASSET_ID",
                "Asset id resolves outside of the asset directory: $assetId"
            )
        }
        return file
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. Kotlin's
     * File.startsWith matches whole path components, so /data/asset2 does not count as inside
     * /data/asset. The inequality excludes the directory itself: the id . resolves to the base and
     * is refused.
     */
    private fun isWithinDirectory(file: File, directory: File): Boolean {
        val base = directory.canonicalFile
        val target = file.canonicalFile
        return target != base && target.startsWith(base)
    }

    // Removes leftover preTwirl and twirl .mp4 files from the video temp directory
    internal suspend fun deleteUnnecessaryVideoFiles() = withContext(Dispatchers.IO) {
        try {
            // If no metrics object is available, the method returns here and nothing is deleted.
            val metrics = getServiceMetrics(reactContext) ?: return@withContext
            val methodName ="deleteUnnecessaryVideoFiles"
            val event = metrics.metrics.createMetricEvent(metrics.serviceName, methodName)
            try {
                val startTime = Date().time
                try {
                    // A file is removed only if it is a regular file, its name starts with one of
                    // these prefixes, and its extension is exactly mp4, case-sensitive.
                    // twirl-video-1.mp4 is deleted; twirlVideo.MP4 and preTwirl-video.mov are
                    // kept.
                    val deleteList = listOf("preTwirl-video", "twirl-video", "twirlVideo")
                    // listFiles() returns null when the directory is missing or unreadable, and
                    // the safe calls then skip the work.
                    VideoUtils.getVideoTempDirectory(reactContext)
                        .listFiles()
                        ?.filter { file ->
                            file.isFile && deleteList
                                .any { fileName -> file.name.startsWith(fileName) && ".mp4" == ".${file.extension}" }
                        }?.forEach(File::delete)
                } finally {
                    // Runs even if listing or deleting throws, so the event always gets a Time
                    // value in milliseconds.
                    val timeSpent = Date().time - startTime
                    event.addTimer("Time", timeSpent)
                }
            } finally {
                // Recorded in the outer finally, after the timer has been added.
                metrics.metrics.recordMetric(event, null)
            }

        } catch (e: Exception) {
            AxleLog.error(
                "VBC_AssetServiceModule",
                "Deleting unnecessary video files was failed : ${e.cause}"
            )
        }
    }

    /**
     * Works on the cacheDir tree, not on assetDir: the path is cacheDir/<domain
     * folder>/<AssetService dir>/assetName. assetPath starts as the raw name, so the rejection log
     * shows that name if resolution throws.
     */
    @ReactMethod
    fun doesAssetExist(assetName: String, promise: Promise) {
        val assetParentDir = DirNames.AssetService.dirName
        var assetPath = assetName
        try {
            assetPath = getAssetFilePath(assetParentDir, assetName)
            promise.resolve(fileExists(assetPath))
        } catch (e: Exception) {
            logAndReject("VBC_AssetServiceModule", "exists", assetPath, e, promise)
        }
    }

    /**
     * Resolves with the absolute path string, not a file URI, when the file exists; otherwise
     * rejects.
     */
    @ReactMethod
    fun assetLocation(assetName: String, promise: Promise) {
        val assetParentDir = DirNames.AssetService.dirName
        var assetPath = assetName
        try {
            assetPath = getAssetFilePath(assetParentDir, assetName)
            if (File(assetPath).exists()) {
                promise.resolve(assetPath)
            } else {
                promise.reject(Exception("asset: $assetName doesn't exist in file system"))
            }
        } catch (e: Exception) {
            logAndReject("VBC_AssetServiceModule", "assetExist", assetPath, e, promise)
        }
    }

    /**
     * Downloads into the default AssetService directory of the cacheDir tree.
     */
    @ReactMethod
    fun downloadAsset(assetName: String, url: String, promise: Promise) {
        val assetParentDir = DirNames.AssetService.dirName
        AxleLog.debug("VBC_AssetServiceModule", "Starting download")
        downloadAssetTo(assetParentDir, assetName, url, promise)
    }

    /**
     * Makes sure the parent directory exists, then hands the url, the target path and the promise
     * to DownloadTask on the current pool. This method settles the promise only on the failure
     * paths before that hand-off. dirName may be a nested path but must resolve within the domain
     * folder.
     */
    @ReactMethod
    fun downloadAssetTo(
        dirName: String,
        assetName: String,
        url: String,
        promise: Promise
    ) {

        // Try to create the asset dir in the file system
        try {
            if (!createPathInFileSystem(dirName, assetName)) {
                val message = getAssetFilePath(dirName, assetName)
                logAndReject(
                    "VBC_AssetServiceModule",
                    "downloadAssetTo",
                    assetName,
                    VbcException("VBC_AssetServiceModule", "failed creating directory $message"),
                    promise
                )
                return
            }
        } catch (e: Exception) {
            logAndReject("VBC_AssetServiceModule", "downloadAssetTo", assetName, e, promise)
            return
        }
        // The path is resolved again with the same arguments, so it matches the one whose parent
        // was just created.
        DownloadTask(url, getAssetFilePath(dirName, assetName), assetName, promise)
            .startDownload(downloadTasksExecutor)
        AxleLog.verbose("VBC_AssetServiceModule", "Download task for $assetName was started")
    }

    /**
     * deleteRecursively also removes a directory together with its contents, and the promise gets
     * its Boolean result, which is false if any part could not be removed. A missing asset is
     * rejected rather than resolved.
     */
    @ReactMethod
    fun deleteAsset(assetName: String, promise: Promise) {

        val assetParentDir = DirNames.AssetService.dirName

        try {
            val file = File(getAssetFilePath(assetParentDir, assetName))
            if (!file.exists()) return logAndReject(
                "VBC_AssetServiceModule",
                "deleteAsset",
                file.absolutePath,
                Exception("$assetName does not exist"),
                promise
            )
            promise.resolve(file.deleteRecursively())
        } catch (e: Exception) {
            logAndReject("VBC_AssetServiceModule", "deleteAsset", assetName, e, promise)
        }
    }


    /**
     * shutdown stops new submissions but lets tasks already submitted keep running;
     * awaitTermination then blocks this thread for up to the configured number of milliseconds.
     * Anything still running after that continues on the old pool, while a fresh pool of the same
     * size takes later downloads. Resolves null.
     */
    @ReactMethod
    fun cancelActiveAssetDownloads(promise: Promise) {
        AxleLog.debug(
            "VBC_AssetServiceModule",
            "Cancelling active asset downloads"
        )
        downloadTasksExecutor.shutdown()
        AxleLog.debug(
            "VBC_AssetServiceModule",
            "Waiting for all asset downloads to stop"
        )
        downloadTasksExecutor.awaitTermination(
            AssetServiceConsts.AwaitExecutorTermination.value.toLong(),
            TimeUnit.MILLISECONDS
        )
        AxleLog.debug(
            "VBC_AssetServiceModule",
            "All Asset downloads was canceled"
        )

        downloadTasksExecutor = Executors.newFixedThreadPool(downloadExecutorPoolSize)

        promise.resolve(null)
    }


    /**
     * Builds cacheDir/<domain folder>/dirName/assetName and returns it as an absolute path.
     * dirName may resolve to the domain folder itself or to anything below it; assetName must lie
     * strictly inside the resulting directory. Example: dirName ../x throws, while assetName
     * a/b.bin is allowed.
     */
    private fun getAssetFilePath(
        dirName: String,
        assetName: String
    ): String {
        val domainDir = ApplicationContextHolder.getApplicationContext().cacheDir
            .resolve(DirNames.DomainFolderName.dirName)
        val parentDir = domainDir.resolve(dirName)
        if (parentDir.canonicalFile != domainDir.canonicalFile && !isWithinDirectory(parentDir, domainDir)) {
            throw IllegalArgumentException("Directory resolves outside of the asset folder: $dirName")
        }
        val assetFile = parentDir.resolve(assetName)
        if (!isWithinDirectory(assetFile, parentDir)) {
            throw IllegalArgumentException("Asset resolves outside of its directory: $assetName")
        }
        return assetFile.absolutePath
    }


    /**
     * Creates the directory that will hold the asset. Returns false when there is no parent path
     * or creation fails, and true when the directory already exists or was created.
     */
    private fun createPathInFileSystem(dirName: String, assetName: String): Boolean {
        val assetParentPath = File(getAssetFilePath(dirName, assetName)).parent
        AxleLog.debug("VBC_AssetServiceModule", "create path in file system")
        if (assetParentPath == null) {
            AxleLog.debug("VBC_AssetServiceModule", "parent path is null")
            return false
        }
        AxleLog.debug("VBC_AssetServiceModule", assetParentPath)
        return createDirectoryIfNotExist(assetParentPath)
    }

    private fun createDirectoryIfNotExist(parentPath: String): Boolean {
        if (!fileExists(parentPath)) {
            AxleLog.debug("VBC_AssetServiceModule", "creating directory")
            AxleLog.debug("VBC_AssetServiceModule", parentPath)
            return createDirectory(parentPath)
        }
        return true
    }
}
