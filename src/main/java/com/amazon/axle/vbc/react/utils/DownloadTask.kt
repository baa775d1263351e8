package com.amazon.axle.vbc.react.utils

import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.concurrent.ExecutorService

/**
 * Helper class to hold the state and queue of the download asset process
 *
 * @param url the download endpoint
 * @param filePath the full path for generated asset file
 * @param assetName the name of this asset
 * @param promise used to resolve/reject the asset download
 */
class DownloadTask (val url: String, val filePath: String, val assetName: String, val promise: Promise) {
    
    /**
     * Helper method to create the asset file if it doesn't exist yet
     *
     * @param filePath to the asset file
     */
    @Throws(IOException::class)
    private fun createFile(filePath: String): File {
        val outFile = File(filePath)
        // Returns false without error when the file already exists; the later FileOutputStream
        // truncates it, so an earlier download is overwritten.
        outFile.createNewFile()
        return outFile
    }
    
    /**
     * Removes the partial downloaded asset file. This is done when the download was cancelled.
     */
    private fun removePartialFile(file: File) {
        AxleLog.debug("VBCDownloadTask", "Deleting partial downloaded asset file: ${file.getAbsolutePath()}")
        file.delete()
    }
    
    /**
     * Return the http buffered stream for downloading the asset
     */
    @Throws(IOException::class)
    private fun getBufferedInputStream(): BufferedInputStream {
        // Each call opens a fresh connection; both timeouts are in milliseconds, so a stalled read
        // fails after 5 seconds with an IOException.
        val connection = URL(url).openConnection()
                
        connection.setReadTimeout(AssetServiceConsts.ReadTimeout.value)
        connection.setConnectTimeout(AssetServiceConsts.ConnectTimeout.value)

        val inputStream = connection.getInputStream()
        return BufferedInputStream(inputStream, AssetServiceConsts.BufferSize.value)
    }
    
    /**
     * Helper method to read from a http input stream and write to a file output stream
     */
    @Throws(IOException::class)
    private fun readFromInputStream(inStream: BufferedInputStream,
                                            outStream: FileOutputStream,
                                            executor: ExecutorService?) {
        val dataBuffer = ByteArray(AssetServiceConsts.BufferSize.value)
        var bytesRead = inStream.read(dataBuffer)
        while (bytesRead != -1) {
            outStream.write(dataBuffer, 0, bytesRead)
            // The shutdown check runs after each chunk has been written, so a cancellation lets at
            // most one more buffer of up to 5120 bytes land on disk.
            bytesRead = inStream.read(dataBuffer)
            
                    // Check for cancelled download so we can quit as fast as possible
            if (executor != null && executor.isShutdown) {
                break
            }
        }
        // Streams are closed only on the normal path; an IOException thrown while reading or
        // writing skips these lines.
        outStream.flush()
        outStream.close()
        inStream.close()
    }
    
    private fun createDownloadTask(executor: ExecutorService?): Runnable {
        return Runnable {
            AxleLog.debug("VBCDownloadTask", "Download asset $assetName from url: $url")
            try {
                val outFile = createFile(filePath)
                val inStream = getBufferedInputStream()
                val outStream = FileOutputStream(outFile)
                readFromInputStream(inStream, outStream, executor)
                
                // Shutdown is checked again here because the loop also ends at end of stream, and
                // the file must be discarded only when the executor was stopped.
                if (executor != null && executor.isShutdown) {
                      removePartialFile(outFile)
                      logAndReject("VBCDownloadTask", "downloadAsset",
                                  assetName, VBCException("VBCDownloadTask", "Download was cancelled"),
                                  promise)
                  } else {
                      AxleLog.debug("VBCDownloadTask", "Download task for ${assetName} was completed")
                      promise.resolve(outFile.getAbsolutePath())
                  }
            } catch (ex: Exception) {
                // Any failure, including creation, connection or read errors, rejects the promise;
                // a partially written file is not removed on this path.
                logAndReject("VBCDownloadTask", "downloadAsset", assetName, ex, promise)
            }
        }
    }
    
    /**
     * Push the task to the queue, if the download is cancelled it will stop
     * pulling until finish the current job. Without an executor the task runs
     * on the calling thread.
     *
     * @param executor to submit the download task
     */
    fun startDownload(executor: ExecutorService?) {
        val task = createDownloadTask(executor)
        if (executor == null) {
            // Without an executor the download blocks the caller until the promise is settled, and
            // cancellation is never observed.
            task.run()
        } else {
            executor.execute(task)
        }
    }
}
