package com.amazon.wellness.platform.mediaservice

import android.content.Context

import java.io.File

/**
 * Wraps java.io.File calls so callers work only with absolute path strings, and filesPath gives
 * the app's private files directory as a root. setLastModified and delete drop the Boolean that
 * File returns, so a failed change goes unreported.
 */
class MediaServiceFileSystem(private val context: Context) {
    val filesPath: String = context.filesDir.absolutePath

    fun exists(absolutePath: String): Boolean = File(absolutePath).exists()
    fun lastModified(absolutePath: String): Long = File(absolutePath).lastModified()
    fun setLastModified(absolutePath: String, millisFromEpoch: Long) {
        File(absolutePath).setLastModified(millisFromEpoch)
    }
    fun createNewFile(absolutePath: String) {
        File(absolutePath).apply {
            // Missing parent directories are created first, so a nested cache path can be created
            // in one call.
            parentFile.mkdirs()
            createNewFile()
        }
    }
    fun delete(absolutePath: String) {
        File(absolutePath).delete()
    }
    /**
     * The sequence is lazy and returns files before their parent directories; directory entries
     * are left out.
     */
    fun getFilesRecursive(absolutePath: String) =
        File(absolutePath)
            .walkBottomUp()
            .filter { it.isFile }
            .map { it.absolutePath }
    fun fileSize(absolutePath: String) = File(absolutePath).length()
    /**
     * For example, /a/b/c.jpg taken relative to /a gives b/c.jpg.
     */
    fun relativePath(fromAbsolutePath: String, toAbsolutePath: String) =
        File(fromAbsolutePath).relativeTo(File(toAbsolutePath)).path
    fun readBytes(absolutePath: String) = File(absolutePath).readBytes()
}
