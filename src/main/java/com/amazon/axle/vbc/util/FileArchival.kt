package com.amazon.axle.vbc.util

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Zip provided files and write the archive to a byte stream.
 * Throws IOException if any of the files provided is a directory.
 */
fun zipFilesToStream(input: List<File>): ByteArrayOutputStream {
    // Reject directories before writing anything
    input.forEach { file ->
        if (file.isDirectory) {
            // The check runs over the whole list first, so a directory anywhere in the list fails
            // the call before any bytes are written.
            throw IOException("Cannot handle directories")
        }
    }
    ByteArrayOutputStream().also { byteStream ->
        ZipOutputStream(byteStream).use { zipStream ->
            input.forEach { file ->
                zipStream.putNextEntry(ZipEntry(file.name))
                // Each file is read fully into memory, and only its base name is used as the entry
                // name, so two files with the same name in different folders collide.
                zipStream.write(file.readBytes())
                zipStream.closeEntry()
            }
        }
        // Returning from inside also happens after use has closed the ZipOutputStream, which
        // writes the central directory, so the caller gets a complete archive.
        return byteStream
    }
}

/**
 * Take a provided Zip stream and attempt to unzip all of the contents to the output directory.
 */
fun unzipStream(input: InputStream, outputDirectory: File) {
    // We use the BufferedInputStream wrapper for faster reads.
    ZipInputStream(BufferedInputStream(input)).use { zipStream ->
        var zipEntry = zipStream.nextEntry
        while (zipEntry != null) {
            val destFile = File(outputDirectory, zipEntry.name)
            // The trailing separator stops a sibling such as "out2" from passing as inside "out".
            // An entry that resolves to the directory itself also fails.
            if (!destFile.canonicalPath.startsWith(outputDirectory.canonicalPath + File.separator)) {
                throw IOException("Entry is outside of the target dir: ${zipEntry.name}")
            }
            // Directory entries are created as folders, and parent directories of nested
            // entries are created before the file is written.
            if (zipEntry.isDirectory) {
                destFile.mkdirs()
            } else {
                destFile.parentFile?.mkdirs()
                val outputFile = FileOutputStream(destFile)
                outputFile.use { i ->
                    zipStream.copyTo(i)
                    zipStream.closeEntry()
                }
            }
            zipEntry = zipStream.nextEntry // NULL when there are no more entries.
        }
    }
}
