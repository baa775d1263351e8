/*
 * Contract for chunked uploads: header and indexed chunks, then a metadata file, plus accessors
 * for keys and size.
 */
package com.amazon.wellness.jack.communication

interface S3Uploader {
    fun uploadFileHeader(fileHeader: ByteArray, exercisePostfixKey: String)
    fun upload(chunkBinaryData: ByteArray, chunkIndex: Int, exercisePostfixKey: String)
    fun uploadMetadataFile(exercisePostfixKey: String, videoDuration: Double)
    fun getChunksKeys(): Map<Int, String>
    fun getTotalFileSize(): Int
}
