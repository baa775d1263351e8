/*
 * Downloads one URL into one file and settles one promise with the outcome. startDownload wraps
 * the work in a Runnable and runs it on the given executor, or inline on the caller's thread when
 * none is given. The executor's shutdown flag serves as the cancel signal: the copy loop checks it
 * between chunks. A cancelled or failed download deletes its partial file and rejects, while a
 * finished one resolves with the file's absolute path.
 */
package com.amazon.sentiment.shim.assetDeliveryService

import com.amazon.sentiment.shim.utils.AssetDeliveryConsts
import com.amazon.sentiment.shim.utils.VBMException
import com.amazon.sentiment.shim.utils.logAndReject
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.concurrent.ExecutorService

class DownloadTask(
        val url: String,
        val filePath: String,
        val assetName: String,
        val promise: Promise
) {

    private fun createFile(filePath: String): File {
        val newFile = File(filePath)
        // Returns false without error if the file exists; it throws if the parent folder is
        // missing, which the catch turns into a rejection.
        newFile.createNewFile()
        return newFile
    }

    private fun removePartialFile(file: File) {
        AxleLog.debug("VBMDownloadTask", "Deleting partial downloaded asset file: ${file.absolutePath}")
        file.delete()
    }

    private fun getBufferedInputStream(): BufferedInputStream {
        val connection = URL(url).openConnection()
        // Both timeouts are in milliseconds, 5000 between reads and 10000 to connect;
        // getInputStream sends the request and throws on failure.
        connection.readTimeout = AssetDeliveryConsts.ReadTimeout.value
        connection.connectTimeout = AssetDeliveryConsts.ConnectTimeout.value
        val inputStream = connection.getInputStream()
        return BufferedInputStream(inputStream, AssetDeliveryConsts.BufferSize.value)
    }

    private fun readFromInputStream(inStream: BufferedInputStream,
                                    outStream: FileOutputStream,
                                    executor: ExecutorService?) {
        val data = ByteArray(AssetDeliveryConsts.BufferSize.value)
        // Each read returns up to 5 KiB, or -1 at end of stream; a 12 KiB body could arrive as 5,
        // 5 and 2 KiB chunks.
        var count = inStream.read(data)

        while (count != -1) {
            outStream.write(data, 0, count)
            count = inStream.read(data)
            // Checked after each write and the next read, so cancellation takes effect within one
            // chunk and that read is dropped.
            if (executor != null && executor.isShutdown) {
                break
            }
        }
        outStream.flush()
        outStream.close()
        inStream.close()
    }

    private fun createDownloadTask(executor: ExecutorService?): Runnable {
        return Runnable {
            AxleLog.debug("VBMDownloadTask", "Download asset $assetName from url: $url")
            var targetFile: File? = null
            try {
                targetFile = createFile(filePath)
                readFromInputStream(getBufferedInputStream(),
                                    FileOutputStream(targetFile),
                                    executor
                )
                // Checked again because the loop also ends at end of stream; a shutdown after the
                // last chunk still counts as cancelled.
                if (executor != null && executor.isShutdown) {
                    removePartialFile(targetFile)
                    logAndReject(
                            "VBMDownloadTask",
                            "downloadAsset",
                            assetName,
                            VBMException("VBMDownloadTask", "Download was cancelled"),
                            promise
                    )
                } else {
                    AxleLog.debug("VBMDownloadTask", "Download task for $assetName was completed")
                    promise.resolve(targetFile.absolutePath)
                }
            } catch (e: Exception) {
                // targetFile is null only when creating it threw, so then nothing is deleted.
                targetFile?.let { removePartialFile(it) }
                logAndReject("VBMDownloadTask", "downloadAsset", assetName, e, promise)
            }
        }
    }

    fun startDownload(executor: ExecutorService?) {
        val downloadTaskRunnable = createDownloadTask(executor)
        // With no executor the download runs synchronously and the cancel checks are skipped.
        if (executor != null) {
            executor.execute(downloadTaskRunnable)
        } else {
            downloadTaskRunnable.run()
        }
    }
}
