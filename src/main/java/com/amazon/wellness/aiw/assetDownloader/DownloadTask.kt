/*
 * Downloads one URL into a file path and settles a React promise with the outcome. startDownload
 * wraps the work in a Runnable that creates the file, opens a connection with the configured
 * timeouts and copies the body in buffer-sized chunks. The optional executor also serves as the
 * cancel signal: once it is shut down, copying stops after the current chunk, the partial file is
 * deleted and the promise is rejected. With a null executor the download runs on the caller's
 * thread and cannot be cancelled.
 */
package com.amazon.wellness.aiw.assetDownloader

import com.amazon.wellness.aiw.react.utils.AiwException
import com.amazon.wellness.aiw.react.utils.AssetDownloaderConsts
import com.amazon.wellness.aiw.react.utils.logAndReject
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.concurrent.ExecutorService

private const val TAG = "AIWDownloadTask"

class DownloadTask(
    val url: String,
    val filePath: String,
    val fileName: String,
    val promise: Promise
) {
    private fun createFile(filePath: String): File {
        val file = File(filePath)
        // createNewFile leaves an existing file in place; the later outputStream() call truncates
        // it.
        file.createNewFile()
        return file
    }

    private fun removePartialFile() {
        AxleLog.debug(TAG, "Removing partial downloaded file: $filePath")

        val file = File(filePath)

        // The file may be absent if the failure happened before createFile.
        if (file.exists()) {
            file.delete()
            AxleLog.debug(TAG, "Partial file was successfully removed: $filePath")
        }
    }

    private fun getBufferedInputStream(): BufferedInputStream {
        val connection = URL(url).openConnection()
        // The read timeout applies to each blocking read, not to the whole download.
        connection.readTimeout = AssetDownloaderConsts.ReadTimeout.getValue()
        connection.connectTimeout = AssetDownloaderConsts.ConnectTimeout.getValue()

        val inputStream = connection.getInputStream()
        return BufferedInputStream(inputStream, AssetDownloaderConsts.BufferSize.getValue())
    }

    private fun readFromInputStream(
        inStream: BufferedInputStream,
        outStream: FileOutputStream,
        executor: ExecutorService?
    ) {
        // Example with an 8192-byte buffer and a 20000-byte body: the reads return 8192, 8192 and
        // 3616, then -1 ends the loop, and only len bytes are written each time.
        val bs = ByteArray(AssetDownloaderConsts.BufferSize.getValue())
        var len = inStream.read(bs)
        while (len != -1) {
            outStream.write(bs, 0, len)
            len = inStream.read(bs)

            // Checked after every chunk; a null executor is never treated as cancelled.
            val isTaskCancelled = executor?.isShutdown ?: false

            if (isTaskCancelled)
                break
        }
        // Reached both at end of stream and on cancellation.
        outStream.flush()
        outStream.close()
        inStream.close()
    }

    private fun createDownloadTask(executor: ExecutorService?) = Runnable {
        AxleLog.verbose(TAG, "Downloading file $fileName from url: $url")

        try {
            val targetFile = createFile(filePath)
            val inputStream = getBufferedInputStream()
            val outputStream = targetFile.outputStream()

            readFromInputStream(inputStream, outputStream, executor)

            // Rechecked here to tell a cancelled copy from a finished one.
            val isTaskCancelled = executor?.isShutdown ?: false

            if (isTaskCancelled) {
                removePartialFile()

                logAndReject(
                    TAG, "downloadAsset", fileName, AiwException(
                        TAG,
                        "Download was cancelled"
                    ), promise
                )

                return@Runnable
            }

            AxleLog.verbose(TAG, "Download task for $fileName was completed")

            // Resolves with the absolute path of the completed file.
            promise.resolve(targetFile.absolutePath)

        } catch (e: Exception) {
            // Any failure while creating the file, connecting or copying rejects the promise and
            // deletes whatever was written.
            logAndReject(TAG, "downloadAsset", fileName, e, promise)
            removePartialFile()
        }
    }

    fun startDownload(executor: ExecutorService?) {
        val downloadTask = createDownloadTask(executor)
        // Without an executor the whole download blocks the caller.
        if (executor == null) {
            downloadTask.run()
        } else {
            executor.execute(downloadTask)
        }
    }
}
