/*
 * Serves React Native requests to check, locate, download and delete assets stored under the app
 * cache directory, in the domain folder and then a subfolder. Every path comes from
 * getAssetFilePath, which throws for names that resolve outside those folders, and each method
 * turns such failures into a logged promise rejection. Downloads run as DownloadTask objects on a
 * fixed pool sized to the processor count. cancelActiveAssetDownloads shuts that pool down, which
 * running tasks read as a cancel signal, and then installs a fresh pool.
 */
package com.amazon.sentiment.shim.assetDeliveryService

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.shim.utils.AssetDeliveryConsts
import com.amazon.sentiment.shim.utils.DirNames
import com.amazon.sentiment.shim.utils.VBMException
import com.amazon.sentiment.shim.utils.createDirectory
import com.amazon.sentiment.shim.utils.fileExists
import com.amazon.sentiment.shim.utils.logAndReject
import com.amazon.weblab.mobile.metrics.ApplicationContextHolder
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AssetDeliveryServiceNativeModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {

    private val downloadExecutorPoolSize = Runtime.getRuntime().availableProcessors()
    /**
     * Replaced after cancellation; each task keeps the pool it was started with, so it still sees
     * that pool's shutdown flag.
     */
    private var downloadTasksExecutor: ExecutorService =
            Executors.newFixedThreadPool(downloadExecutorPoolSize)

    companion object {
        private const val TAG = "AssetDeliveryServiceNativeModule"
    }

    override fun getName(): String {
        return "AssetDeliveryServiceModule"
    }


    @ReactMethod
    fun doesAssetExist(assetName: String, promise: Promise) {
        try {
            // A name that escapes the folder throws here and ends as a rejection, not as false.
            val fileName = getAssetFilePath(DirNames.AssetDelivery.dirName, assetName)
            promise.resolve(fileExists(fileName))
        } catch (e: Exception) {
            logAndReject(TAG, "doesAssetExist", assetName, e, promise)
        }
    }

    @ReactMethod
    fun getAssetLocation(assetName: String, promise: Promise) {
        try {
            val filePath = getAssetFilePath(DirNames.AssetDelivery.dirName, assetName)
            if (File(filePath).exists()) {
                promise.resolve(filePath)
            } else {
                promise.reject(Exception("asset: $assetName doesn't exist in file system"))
            }
        } catch (e: Exception) {
            logAndReject(TAG, "getAssetLocation", assetName, e, promise)
        }
    }


    @ReactMethod
    fun downloadAsset(assetName: String, url: String, promise: Promise) {
        Logger.d(TAG, "Start downloading S3 asset")
        downloadAssetTo(
                DirNames.AssetDelivery.dirName,
                assetName,
                url,
                promise
        )
    }

    @ReactMethod
    fun downloadAssetTo(dirName: String, assetName: String, url: String, promise: Promise) {
        try {
            // Only the parent folders are made here; the task creates the file itself.
            if (!createPathInFileSystem(dirName, assetName)) {
                logAndReject(
                        TAG,
                        "downloadAssetTo",
                        assetName,
                        VBMException(
                                TAG,
                                "failed creating directory ${getAssetFilePath(dirName, assetName)}"
                        ),
                        promise
                )
                return
            }
        } catch (e: Exception) {
            logAndReject(TAG, "downloadAssetTo", assetName, e, promise)
            return
        }

        // Returns at once and the promise is settled later on a pool thread; an existing file at
        // the path is overwritten.
        DownloadTask(url, getAssetFilePath(dirName, assetName), assetName, promise)
                .startDownload(downloadTasksExecutor)
        AxleLog.debug(TAG, "Download task for $assetName was started")
    }

    @ReactMethod
    fun deleteAsset(assetName: String, promise: Promise) {
        val dirName = DirNames.AssetDelivery.dirName
        try {
            // The asset may be a file or a folder; deleteRecursively resolves false if any part
            // stayed.
            val assetFolder = File(getAssetFilePath(dirName, assetName))
            if (!assetFolder.exists()) {
                logAndReject(
                        TAG,
                        "deleteAsset",
                        assetFolder.absolutePath,
                        Exception("$assetName does not exist"),
                        promise
                )
                return
            }
            promise.resolve(assetFolder.deleteRecursively())
        } catch (e: Exception) {
            logAndReject(TAG, "deleteAsset", assetName, e, promise)
        }
    }

    @ReactMethod
    @Throws(InterruptedException::class)
    fun cancelActiveAssetDownloads(promise: Promise) {
        AxleLog.debug(TAG, "Cancelling active asset downloads")
        // prevent addition of new download tasks to executor's queue
        downloadTasksExecutor.shutdown()
        AxleLog.debug(TAG, "Waiting for all asset downloads to stop")
        // Waits at most 5000 ms and ignores whether every task ended, so the promise may resolve
        // while old tasks are still finishing.
        downloadTasksExecutor.awaitTermination(
                AssetDeliveryConsts.AwaitExecutorTermination.value.toLong(),
                TimeUnit.MILLISECONDS
        )
        AxleLog.debug(TAG, "All Asset downloads was canceled")
        //create a new executor to prepare for new download tasks
        downloadTasksExecutor = Executors.newFixedThreadPool(downloadExecutorPoolSize)
        promise.resolve(null)
    }

    /**
     * Builds cacheDir/VBM/<dirName>/<assetName>; dirName AssetDeliveryService with a/b.png gives
     * .../VBM/AssetDeliveryService/a/b.png, while ../x fails the second check.
     */
    private fun getAssetFilePath(dirName: String, assetName: String): String {
        val filesDir = ApplicationContextHolder.getApplicationContext().cacheDir
        val domainDir = filesDir.resolve(DirNames.DomainFolderName.dirName)
        val assetDir = requireInside(domainDir, domainDir.resolve(dirName))
        return requireInside(assetDir, assetDir.resolve(assetName)).absolutePath
    }

    private fun requireInside(base: File, target: File): File {
        // Canonical paths resolve .. segments and links first; the added separator keeps a sibling
        // such as VBMx out, and a target equal to base also fails.
        if (!target.canonicalPath.startsWith(base.canonicalPath + File.separator)) {
            throw VBMException(TAG, "path ${target.path} is outside of ${base.path}")
        }
        return target
    }

    private fun createPathInFileSystem(dirName: String, assetName: String): Boolean {
        // A path with no parent gives false; a failed path check still throws to the caller.
        val parentDirectory = File(getAssetFilePath(dirName, assetName)).parent ?: return false
        return createDirectoryIfNotExist(parentDirectory)
    }

    private fun createDirectoryIfNotExist(parentPath: String): Boolean {
        // Any existing entry at the path counts as success.
        if (!fileExists(parentPath)) {
            return createDirectory(parentPath)
        }
        return true
    }

}
