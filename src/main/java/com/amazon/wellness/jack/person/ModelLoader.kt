/*
 * Turns an encrypted model asset into a decrypted ByteBuffer. loadModelFile memory-maps the
 * asset's byte range, and decryptAndLoad derives a key from the stored password and salt, then
 * decrypts that mapped range with the stored IV.
 */
package com.amazon.wellness.jack.person

import android.content.Context
import com.amazon.wellness.jack.encryption.AES256
import com.amazon.wellness.jack.encryption.ByteBufferResult
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
* Reads and decrypts a tflite model from an assets file
*/
class ModelLoader(private val context: Context,
                  private val encPassword: String,
                  private val encSalt: String,
                  private val encIV: String) {
    private fun loadModelFile(path: String): ByteBufferResult {
        // openFd works only for assets stored uncompressed in the package and throws otherwise.
        val fileDescriptor = context.assets.openFd(path)
        val inputStream = FileInputStream(fileDescriptor.fileDescriptor)
        inputStream.use {
            val fileChannel = inputStream.channel
            val startOffset = fileDescriptor.startOffset
            val declaredLength = fileDescriptor.declaredLength
            // Maps only the asset's byte range within the package file. The mapping stays valid
            // after use closes the stream.
            val byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength)
            val byteBufferResult = ByteBufferResult(
                byteBuffer = byteBuffer,
                length = declaredLength
            )
            return byteBufferResult
        }
    }

    fun decryptAndLoad(modelFileName: String): ByteBuffer {
        // The key is derived again from the password and salt on every call.
        val secretKey = AES256.createKey(encPassword,encSalt)
        val byteBufferResult = loadModelFile(modelFileName)
        return AES256.decrypt(encryptedData = byteBufferResult.byteBuffer, aes = secretKey, iv = encIV)
    }
}
