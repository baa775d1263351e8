/*
 * Gives React Native callers file operations on absolute paths: report the domain cache folder,
 * write base64 data, test whether one or many paths exist, create folders, delete, and measure
 * sizes. Each method answers through its promise, with failures logged and rejected by
 * logAndReject. The writes and checks run on whichever thread calls them, while unlink, getDirSize
 * and getFileSize are queued on one single-thread executor, so those three run one at a time in
 * call order.
 */
package com.amazon.sentiment.shim.utils

import android.net.Uri
import com.amazon.weblab.mobile.metrics.ApplicationContextHolder
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableNativeMap
import com.google.common.io.BaseEncoding
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * React Native exposed API to perform file system operations.
 */
@Suppress("unused")
class VBMFileSystem internal constructor(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

  /**
   * One thread, so queued deletions and size scans never overlap.
   */
  private val fileSystemExecutor: ExecutorService = Executors.newSingleThreadExecutor()

  @ReactMethod
  fun getDomainCachesDir(promise: Promise) {
    val dir = ApplicationContextHolder.getApplicationContext().cacheDir
    promise.resolve(dir.resolve(DirNames.DomainFolderName.dirName).absolutePath)
  }

  /**
   * If 'filepath' is a directory, IOException will be thrown. Otherwise, if the file does not exist,
   * it will be created.
   *
   * @param filepath the file to perform the output stream on.
   * @return the outputstream on the file
   * @throws IOException if failed to open the file.
   */
  @Throws(IOException::class)
  fun getOutputStream(filepath: String): OutputStream {
    val file = File(filepath)
    if (file.isDirectory) {
      throw IOException("Illegal operation on a directory, read $filepath")
    }
    val uri = Uri.fromFile(file)
    val osOpt: OutputStream? = try {
      this.reactApplicationContext.contentResolver.openOutputStream(uri, "w")
    } catch (e: FileNotFoundException) {
      // Rethrown as IOException with the path, so callers handle one exception type.
      throw IOException("FileNotFound: $e, open $filepath")
    }
    if (osOpt == null) {
      throw IOException("Could not open an output stream for $filepath")
    }
    return osOpt
  }

  @ReactMethod
  fun writeFile(filepath: String, base64Content: String, promise: Promise) {
    val f = File(filepath)
    try {
      // createNewFile throws if the parent folder is missing, which ends as a rejection; writeFile
      // makes no folders, so mkdir must come first.
      if (!fileExists(filepath)) {
        f.createNewFile()
      }
      // Malformed base64 throws IllegalArgumentException here, before the stream is opened, so
      // existing content is left as it was.
      val bytesToWrite = BaseEncoding.base64().decode(base64Content)
      val fos = getOutputStream(filepath)
      fos.write(bytesToWrite)
      fos.close()
      promise.resolve(null)
    } catch (e: Exception) {
      logAndReject("VBMFileSystem", "writeFile", filepath, e, promise)
    }
  }

  @ReactMethod
  fun exists(filepath: String, promise: Promise) {
    try {
      promise.resolve(fileExists(filepath))
    } catch (e: Exception) {
      logAndReject("VBMFileSystem", "exists", filepath, e, promise)
    }
  }

  @ReactMethod
  fun filesExist(files: ReadableArray, promise: Promise) {
    val map = WritableNativeMap()
    try {
      // Each path becomes a key mapped to its existence; a repeated path rewrites the same key,
      // and an empty array resolves an empty map.
      for (i in 0 until files.size()) {
        val fileName = files.getString(i)
        if (fileName != null) {
          map.putBoolean(fileName, fileExists(fileName))
        } else {
          // Entries read as null are logged and left out of the map instead of failing the call.
          AxleLog.error("VBMFileSystem", "filesExist: got a non string argument")
        }
      }
      promise.resolve(map)
    } catch (e: Exception) {
      logAndReject("VBMFileSystem", "filesExist", "", e, promise)
    }
  }

  @ReactMethod
  fun mkdir(filepath: String, promise: Promise) {
    try {
      // An existing path of any kind counts as done, so an existing file still resolves with its
      // path.
      if (!fileExists(filepath)) {
        if (!createDirectory(filepath)) {
          logAndReject(
              "VBMFileSystem",
              "mkdir",
              filepath,
              Exception("Failed to create directory '$filepath'"),
              promise)
          return
        }
      }
      // A relative input comes back resolved against the process working directory.
      promise.resolve(File(filepath).absolutePath)
    } catch (e: Exception) {
      logAndReject("VBMFileSystem", "mkdir", filepath, e, promise)
    }
  }

  @ReactMethod
  fun unlink(filepath: String, promise: Promise) {
    fileSystemExecutor.execute {
      try {
        val fileToDelete = File(filepath)
        if (!fileToDelete.exists()) {
          AxleLog.info("VBMFileSystem", "No such file or directory for delete: $filepath")
          promise.resolve(false)
        }
        // deleteRecursively removes a folder with its contents and returns false if any entry
        // remained.
        if (!fileToDelete.deleteRecursively()) {
          logAndReject(
              "VBMFileSystem",
              "unlink",
              filepath,
              VBMException("VBMFileSystem", "Failed to delete: $filepath"),
              promise)
        }
        promise.resolve(true)
      } catch (e: Exception) {
        logAndReject("VBMFileSystem", "unlink", filepath, e, promise)
      }
    }
  }

  @ReactMethod
  fun getDirSize(dirPath: String, promise: Promise) {
    fileSystemExecutor.execute {
      try {
        val requestedFile = File(dirPath)
        if (!requestedFile.exists()) {
          logAndReject("VBMFileSystem", "getDirSize", dirPath, FileNotFoundException(), promise)
        }
        if (requestedFile.isDirectory()) {
          var length: Long = 0
          // walk visits the folder itself and every nested entry; Java leaves the length of a
          // directory entry unspecified, and it is added too.
          for (file in requestedFile.walk()) {
            length += file.length()
          }
          // Sent as Double for the JavaScript side, which loses precision only above 2^53 bytes.
          promise.resolve(length.toDouble())
        } else {
          logAndReject(
              "VBMFileSystem",
              "getDirSize",
              dirPath,
              VBMException("VBMFileSystem", "$dirPath is not a directory"),
              promise)
        }
      } catch (e: Exception) {
        logAndReject("VBMFileSystem", "getDirSize", dirPath, e, promise)
      }
    }
  }

  @ReactMethod
  fun getFileSize(filePath: String, promise: Promise) {
    fileSystemExecutor.execute {
      try {
        val requestedFile = File(filePath)
        // length is 0 for a missing file, so an absent path resolves 0 instead of rejecting.
        promise.resolve(requestedFile.length().toDouble())
      } catch (e: Exception) {
        logAndReject("VBMFileSystem", "getFileSize", filePath, e, promise)
      }
    }
  }

  override fun getName(): String {
    return "VBMFileSystem"
  }
}
