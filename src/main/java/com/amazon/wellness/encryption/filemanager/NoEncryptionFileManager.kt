/*
 * Stores files as plain, unencrypted bytes. createFile refuses a path that already exists, creates
 * an empty file and returns a stream that writes to it. openFile refuses a missing path and
 * returns a stream that reads the file.
 */
package com.amazon.wellness.encryption.filemanager

import com.amazon.wellness.encryption.AxleFileManager
import com.amazon.wellness.encryption.FileManagerException
import com.amazon.wellness.encryption.FileManagerException.FileAlreadyExists
import com.amazon.wellness.encryption.FileManagerException.FileNotFound
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * An implementation of [AxleFileManager] which performs no
 * encryption for data written to the file system.
 */
class NoEncryptionFileManager : AxleFileManager {
    override fun createFile(filePath: String): OutputStream {
        val file = File(filePath)
        if (file.exists()) {
            throw FileAlreadyExists("File already exists at specified path")
        } else {
            try {
                file.createNewFile()
            } catch (ioException: IOException) {
                // Wraps the I/O failure, such as a missing parent directory, in the manager's own
                // exception type.
                throw FileManagerException.IOException("Failed to create file at specified path.", ioException)
            }
        }

        // The caller owns this stream and must close it.
        return FileOutputStream(file)
    }

    override fun openFile(filePath: String): InputStream {
        val file = File(filePath)

        // A missing path raises FileNotFound, with a new FileNotFoundException as its cause.
        if (!file.exists()) {
            throw FileNotFound(
                "File does not exist at specified path.",
                FileNotFoundException()
            )
        }

        return FileInputStream(file)
    }

    /**
     * Has nothing to do, because files written here are never encrypted.
     */
    fun ensureEncrypted(filePath: String) {
        // No Op
    }
}
