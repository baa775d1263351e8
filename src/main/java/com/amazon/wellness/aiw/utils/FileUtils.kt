/*
 * File helpers for the algorithm code. They write debug JPEG snapshots into the app cache, copy
 * bundled assets into the cache so they have a real file path, unzip archives, and compute MD5
 * checksums. All functions live on the companion object and share one logger. unzipFile and
 * getFileMD5Checksum open their input through getFileInputStream, so a missing file surfaces as an
 * AiwException; both log any failure and rethrow it.
 */
package com.amazon.wellness.aiw.utils

import android.content.Context
import android.graphics.Bitmap
import com.amazon.wellness.aiw.react.utils.AiwException
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.zip.ZipInputStream

private const val LOG_TAG = "AiwFileUtils"

class FileUtils {
    companion object {
        /**
         * Taken from AlgoLogger once, when the companion object initializes, and shared by every
         * helper here.
         */
        private val log: IAlgoLogger = AlgoLogger.logger

        /**
         * Creates the folder specified in [dir], including any missing parents,
         * and logs an error if it cannot be created.
         */
        fun createDebugDataFolderIfMissing(dir: File) {
            // mkdirs runs only when the folder is absent. A failure is only logged, so the caller
            // carries on.
            if (!dir.exists() && !dir.mkdirs()) {
                log.error(
                    LOG_TAG,
                    "Cannot create folder for images, probably permissions issue"
                )
            }
        }

        /*
        *
        * @param context
        * @param fileName Name of the file which must include .jpg extension
        * @param bitmap
        *
        * Saves bitmap as a file to Android file system
        */
        fun saveBitmapToDebugFolder(context: Context, fileName: String, bitmap: Bitmap) {
            val appContext = context.applicationContext
            val cacheDir = appContext.cacheDir
            // Snapshots land under <cache>/AIW/pose. The application context's cache is used,
            // whichever context is passed in.
            val parentFolderName = "${cacheDir.absolutePath}/AIW"
            val folderName = "$parentFolderName/pose"

            val folder = File(folderName)
            createDebugDataFolderIfMissing(folder)

            try {
                val file = File(folder, fileName)
                val fos = FileOutputStream(file)
                // Written as JPEG at quality 90. Any error, including a folder that could not be
                // created, is caught and logged rather than thrown.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos.flush()
                fos.close()
            } catch (e: Exception) {
                log.error(LOG_TAG, "Bitmap write failed: $e")
            }
        }

        /**
         * Returns the cached copy at <cache>/filePath. The asset is copied only when that file
         * does not exist yet, so later calls reuse the cached file.
         */
        fun getFileFromAssets(context: Context, filePath: String): File =
            File(context.cacheDir, filePath)
                .apply {
                    if (!exists()) {
                        parentFile?.mkdirs()
                        // The copy goes into a .tmp sibling and is then renamed. This way the
                        // final path only appears once the copy is complete, and the exists()
                        // check never accepts a partial file.
                        val tmp = File(parentFile, "$name.tmp")
                        try {
                            context.assets.open(filePath).use { inputStream ->
                                tmp.outputStream().use { cache ->
                                    inputStream.copyTo(cache)
                                }
                            }
                            if (!tmp.renameTo(this)) throw IOException("Cannot cache asset $filePath")
                        } finally {
                            // Runs on every path. After a successful rename the tmp file is
                            // already gone; after a failure this removes the partial copy.
                            // Exceptions from open, copy or rename still propagate.
                            tmp.delete()
                        }
                    }
                }

        fun getFileInputStream(filePath: String): FileInputStream {
            val file = File(filePath)
            if (file.exists()) {
                return file.inputStream()
            }
            // A missing path is reported as an AiwException carrying this file's tag.
            throw AiwException(LOG_TAG, "File doesn't exist")
        }

        @Throws(AiwException::class, IOException::class)
        fun unzipFile(inputFilepath: String, outputDirectory: String) {
            try {
                log.info(LOG_TAG, "Unzipping file $inputFilepath")
                val destDir = File(outputDirectory)
                val fis: FileInputStream = getFileInputStream(inputFilepath)
                fis.use {
                    ZipInputStream(fis).use { zipIn ->
                        var entry = zipIn.nextEntry
                        // iterates over entries in the zip file
                        while (entry != null) {
                            log.info(LOG_TAG, "Extracting file ${entry.name}")
                            val filePath = File(destDir, entry.name)
                            // The canonical path must lie under destDir plus a separator, so an
                            // entry such as ../x is rejected. One such entry aborts the extraction
                            // with an IOException, and entries already written are left in place.
                            if (filePath.canonicalPath.startsWith(destDir.canonicalPath + File.separator)) {
                                if (entry.isDirectory) {
                                    filePath.mkdirs()
                                } else {
                                    filePath.parentFile?.mkdirs()
                                    filePath.outputStream().use { fos ->
                                        zipIn.copyTo(fos)
                                        zipIn.closeEntry()
                                    }
                                }
                                // The loop advances only for accepted entries. The else branch
                                // throws, so a rejected entry ends the loop.
                                entry = zipIn.nextEntry
                            } else throw IOException("Entry is outside of the target dir: ${entry.name}")
                        }
                    }
                }
                log.info(
                    LOG_TAG,
                    "File at path $inputFilepath was successfully unzipped to $outputDirectory"
                )
            } catch (e: Exception) {
                log.error(LOG_TAG, "Error while unzipping file at $inputFilepath", e)
                // Rethrown after logging, so callers still receive the original AiwException or
                // IOException.
                throw e
            }
        }

        fun getFileMD5Checksum(filePath: String): String {
            try {
                val md = MessageDigest.getInstance("MD5")
                val bufferSize = 16 * 1024
                val buffer = ByteArray(bufferSize)

                getFileInputStream(filePath).use { fis ->
                    var bytesRead: Int
                    // Reads in 16 KiB chunks until read stops returning a positive count, and
                    // hashes only the bytes actually read in each chunk.
                    while (fis.read(buffer).also { bytesRead = it } > 0) {
                        md.update(buffer, 0, bytesRead)
                    }
                }

                // The 16-byte MD5 digest becomes a 32-character lowercase hex string, two digits
                // per byte.
                val digest = md.digest()
                val hexDigest = byteArrayToHex(digest)
                log.info(
                    LOG_TAG,
                    "MD5 checksum for file $filePath: $hexDigest"
                )
                return hexDigest
            } catch (e: Exception) {
                log.error(
                    LOG_TAG,
                    "Error while calculating MD5 checksum for file $filePath",
                    e
                )
                throw e
            }
        }

        // Converts a ByteArray to a lowercase hex string
        private fun byteArrayToHex(ba: ByteArray): String =
            ba.joinToString("") { "%02x".format(it) }
    }
}
