package com.amazon.axle.vbc.react

import com.amazon.wellness.vision.authentication.StoragePath
import com.amazon.axle.vbc.util.zipFilesToStream
import com.amazon.wellness.encryption.utils.EncryptionMetadata
import com.amazon.wellness.encryption.utils.KMSEncryptionUtils
import com.amazonaws.services.kms.AWSKMSClient
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException

@Throws(IOException::class)
fun zipThenEncrypt(
    kmsClient: AWSKMSClient,
    files: List<File>,
    actorId: String
): Pair<ByteArray, EncryptionMetadata> {
    // The whole zip is held in memory, then copied again into a byte array for encryption.
    val compressedInput = zipFilesToStream(files)

    // TODO: zipFilesToStream keeps the whole bitstream in RAM. Could be optimized if we write it to a new file.
    val compressedInputStream = ByteArrayInputStream(compressedInput.toByteArray())

    // The encryption context binds the ciphertext to this actor ID, and the same context is needed
    // to decrypt it.
    val encryptionContext = mapOf(
            "ActorId" to actorId
    )

    return KMSEncryptionUtils.encrypt(kmsClient, compressedInputStream, "alias/YOUR_KMS_KEY_ALIAS", encryptionContext)
}

fun generateFullS3Key(s3SessionKey: String, storagePath: StoragePath): String {
    // Example: prefix "videos" and key "abc" give "videos/abc".
    return "${storagePath.keyPrefix}/${s3SessionKey}"
}
