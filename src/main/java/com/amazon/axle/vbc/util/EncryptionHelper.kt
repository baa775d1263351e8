/*
 * Encrypts a stream with AES-256-GCM under a fresh KMS data key, and rebuilds a decrypting cipher
 * from stored metadata. encrypt returns the ciphertext plus metadata holding the base64 wrapped
 * key, the base64 IV and the tag length. decryptCipher unwraps that key through KMS and sets up a
 * cipher with the stored IV and tag length. Both calls need the same encryption context, or KMS
 * refuses to unwrap the key.
 */
package com.amazon.axle.vbc.util

import android.util.Base64
import com.amazonaws.services.kms.AWSKMSClient
import com.amazonaws.services.kms.model.DataKeySpec
import com.amazonaws.services.kms.model.DecryptRequest
import com.amazonaws.services.kms.model.GenerateDataKeyRequest
import com.amazonaws.util.IOUtils
import java.io.InputStream
import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * A missing entry throws NullPointerException through !!, and a non-numeric "tag-len" throws
 * NumberFormatException.
 */
fun encryptionMetadataFromS3ObjectMetadata(userMetadata: Map<String, String>) =
    EncryptionMetadata(
        userMetadata["key"]!!,
        userMetadata["iv"]!!,
        "kms",
        userMetadata["cek-alg"]!!,
        Integer.parseInt(userMetadata["tag-len"]!!)
        )

object EncryptionHelper {
    // Envelope encryption: the content is sealed with a fresh KMS data key, whose wrapped form goes into the metadata.
    fun encrypt(kmsClient: AWSKMSClient, streamToEncrypt: InputStream, kmsKeyId: String, kmsEncryptionContext: Map<String, String>): Pair<ByteArray, EncryptionMetadata> {
        val result = kmsClient.generateDataKey(GenerateDataKeyRequest().withKeyId(kmsKeyId).withKeySpec(DataKeySpec.AES_256).withEncryptionContext(kmsEncryptionContext))
        val key = result.plaintext.array()
        // Uses the first 32 bytes as the AES-256 key.
        val aesKey = SecretKeySpec(key, 0, 32, "AES")
        val iv = ByteArray(12)
        // A new random 12-byte IV on every call keeps GCM from reusing an IV under one key.
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, GCMParameterSpec(128, iv))
        // Reads the whole stream into memory, and doFinal appends the 128-bit tag.
        val encryptedContent = cipher.doFinal(IOUtils.toByteArray(streamToEncrypt))
        val encryptionMetadata = EncryptionMetadata(
            Base64.encodeToString(result.ciphertextBlob.array(), Base64.NO_WRAP),
            Base64.encodeToString(iv, Base64.NO_WRAP),
            "kms",
            "AES/GCM/NoPadding",
            128
        )
        return Pair(encryptedContent, encryptionMetadata)
    }

    fun decryptCipher(kmsEncryptionContext: Map<String, String>, encryptionMetadata: EncryptionMetadata, kmsClient: AWSKMSClient): Cipher {
        val result = kmsClient.decrypt(
            DecryptRequest().withCiphertextBlob(ByteBuffer.wrap(Base64.decode(encryptionMetadata.key, Base64.NO_WRAP)))
                .withEncryptionContext(kmsEncryptionContext))

        val key = result.plaintext.array()

        val aesKey = SecretKeySpec(key, 0, 32, "AES")
        val iv = Base64.decode(encryptionMetadata.iv, Base64.NO_WRAP)

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The tag length is in bits, for example 128, and the caller's doFinal checks the tag and
        // fails on tampered data.
        cipher.init(Cipher.DECRYPT_MODE, aesKey, GCMParameterSpec(encryptionMetadata.tagLength, iv))
        return cipher
    }
}
