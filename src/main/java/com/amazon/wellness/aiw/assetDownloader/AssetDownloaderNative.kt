/*
 * Serves a React Native JavaScript caller with asset files stored under the app cache directory:
 * it checks whether they exist, returns their location, downloads, deletes and cancels downloads.
 * Every path comes from getAssetFilePath as cacheDir/<domain folder>/<dirName>/<assetName>. The
 * existence, location and delete calls always use the Models directory, while downloadAsset takes
 * the directory from the caller. Downloads are handed to DownloadTask on a shared fixed pool.
 * cancelActiveAssetDownloads shuts that pool down, which running tasks poll in order to stop, and
 * then installs a new pool for later downloads.
 */
package com.amazon.wellness.aiw.assetDownloader

import com.amazon.wellness.aiw.react.utils.AiwException
import com.amazon.wellness.aiw.react.utils.AssetDownloaderConsts
import com.amazon.wellness.aiw.react.utils.DirNames
import com.amazon.wellness.aiw.react.utils.createDirectory
import com.amazon.wellness.aiw.react.utils.fileExists
import com.amazon.wellness.aiw.react.utils.logAndReject
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

private const val TAG = "AssetDownloaderNative"

class AssetDownloaderNative(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Name under which React Native exposes this module to JavaScript.
     */
    override fun getName() = "AssetDownloaderNative"
    /**
     * One thread per available processor, so on an 8-core device up to 8 downloads run at once and
     * any others wait in the pool's queue.
     */
    private val downloadExecutorPoolSize = Runtime.getRuntime().availableProcessors()

    /**
     * A var because cancelActiveAssetDownloads replaces it; each DownloadTask keeps the pool it
     * was started on and checks that pool's isShutdown flag.
     */
    private var downloadTasksExecutor = Executors.newFixedThreadPool(downloadExecutorPoolSize)

    @ReactMethod
    fun assetExist(assetName: String, promise: Promise) {
        val assetFilePath = getAssetFilePath(DirNames.Models.getDirName(), assetName)
        try {
            // Resolves true or false rather than rejecting when the asset is absent.
            promise.resolve(fileExists(assetFilePath))
        } catch (e: Exception) {
            logAndReject(TAG, "exists", assetFilePath, e, promise)
        }
    }

    @ReactMethod
    fun assetLocation(assetName: String, promise: Promise) {
        val assetFilePath = getAssetFilePath(DirNames.Models.getDirName(), assetName)
        return try {
            // Only an existing file resolves with its absolute path; a missing one rejects with a
            // message naming the asset.
            if (File(assetFilePath).exists()) {
                promise.resolve(assetFilePath)
            } else {
                promise.reject(Exception("asset: $assetName doesn't exist in file system"))
            }
        } catch (e: Exception) {
            logAndReject(TAG, "assetExist", assetFilePath, e, promise)
        }
    }

    @ReactMethod
    fun downloadAsset(dirName: String, assetName: String, url: String, promise: Promise) {
        try {
            // The parent directory must exist before DownloadTask creates the target file in it.
            if (!createPathInFileSystem(dirName, assetName)) {
                logAndReject(
                    TAG,
                    "downloadAsset",
                    assetName,
                    AiwException(
                        TAG,
                        "failed creating directory ${getAssetFilePath(dirName, assetName)}"
                    ),
                    promise
                )
                return
            }
        } catch (e: Exception) {
            logAndReject(TAG, "downloadAsset", assetName, e, promise)
        }

        // This method returns right after queueing; DownloadTask later resolves or rejects the
        // same promise on a pool thread.
        DownloadTask(url, getAssetFilePath(dirName, assetName), assetName, promise).startDownload(
            downloadTasksExecutor)

        AxleLog.verbose(TAG, "Download task for $assetName was started")
    }

    @ReactMethod
    fun deleteAsset(assetName: String, promise: Promise) {
        val dirName = DirNames.Models.getDirName()
        try {
            val file = File(getAssetFilePath(dirName, assetName))
            // A missing asset is rejected, not resolved as false.
            if (!file.exists()) {
                logAndReject(
                    TAG,
                    "deleteAsset",
                    file.absolutePath,
                    Exception("$assetName does not exist"),
                    promise
                )
                return
            }
            // deleteRecursively also removes a directory with its contents and resolves true only
            // if everything was deleted.
            promise.resolve(file.deleteRecursively())
        } catch (e: Exception) {
            logAndReject(TAG, "deleteAsset", assetName, e, promise)
        }
    }

    @ReactMethod
    fun cancelActiveAssetDownloads(promise: Promise) {
        AxleLog.debug(TAG, "Cancelling active asset downloads")

        // Queued and running tasks are not interrupted; they see isShutdown after their next
        // chunk, delete their partial file and reject.
        downloadTasksExecutor.shutdown()

        AxleLog.debug(TAG, "Waiting for all asset downloads to stop")
        val awaitTerminationTimeout = AssetDownloaderConsts.AwaitExecutorTermination.getValue()
        // Blocks the calling thread for up to the configured number of milliseconds while tasks
        // wind down.
        downloadTasksExecutor.awaitTermination(awaitTerminationTimeout.toLong(), TimeUnit.MILLISECONDS)

        AxleLog.debug(TAG, "All Asset downloads was canceled")

        // A shut-down executor rejects new work, so a fresh pool keeps later downloadAsset calls
        // working.
        downloadTasksExecutor = Executors.newFixedThreadPool(downloadExecutorPoolSize)

        promise.resolve(null)
    }

    /**
     * returns the asset's absolute path inside the cache directory
     */
    private fun getAssetFilePath(dirName: String, assetName: String) = reactApplicationContext
        .cacheDir
        .resolve(DirNames.DomainFolderName.getDirName())
        .resolve(dirName)
        .resolve(assetName)
        .absolutePath

    /**
     * creates the asset's parent directory in file system if needed
     * @return true if the parent directory exists or was created.
     */
    private fun createPathInFileSystem(
        dirName: String,
        assetName: String
    ): Boolean {
        // For example, cacheDir/domain/models/a.bin has the parent cacheDir/domain/models; a path
        // with no parent yields false.
        val assetFilePath = getAssetFilePath(dirName, assetName)
        val parent = File(assetFilePath).parent ?: return false
        return createDirectoryIfNotExist(parent)
    }

    private fun createDirectoryIfNotExist(parentPath: String): Boolean {
        // An existing path counts as success without calling createDirectory.
        return if (!fileExists(parentPath)) {
            createDirectory(parentPath)
        } else
            true
    }
}
