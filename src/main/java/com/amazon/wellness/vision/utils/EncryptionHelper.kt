package com.amazon.wellness.vision.utils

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
Envelope encryption and decryption of S3 objects using KMS data keys.
 */

object EncryptionHelper {
    const val ENCRYPTION_CONTEXT_ACTOR_ID_KEY = "ActorId"

    private const val TAG_LENGTH = 128                                      // Tag length for encryption scheme
    private const val SECRET_KEY_LEN = 32                                   // Bytes length of the key
    private const val TRANSFORMATION = "AES_256/GCM/NoPadding"              // Encryption algorithm

    const val METADATA_KEY = "key"
    const val METADATA_IV = "iv"
    const val METADATA_KEY_WRAP_ALGO = "kms"                 // kms data key
    const val METADATA_ALGO = "cek-alg"        // GCM
    const val METADATA_TAG_LEN = "tag-len"
    const val METADATA_OS = "os"




    /**
     * Returns the ciphertext with the GCM tag appended, plus the metadata needed to decrypt it.
     * The whole stream is read into memory first.
     */
    fun encrypt(kmsClient: AWSKMSClient, streamToEncrypt: InputStream, kmsKeyId: String, kmsEncryptionContext: Map<String, String>): Pair<ByteArray, EncryptionMetadata> {
        val dataKeyResult = kmsClient.generateDataKey(
            GenerateDataKeyRequest()
                    .withKeyId(kmsKeyId)
                    .withKeySpec(DataKeySpec.AES_256)
                    .withEncryptionContext(kmsEncryptionContext)
        )

        // Only the first SECRET_KEY_LEN (32) bytes are used as the AES key, matching
        // DataKeySpec.AES_256.
        val dataKey = dataKeyResult.plaintext.array()
        // Create a SecretKey object from the byte array using the AES algorithm
        val secretKey = SecretKeySpec(dataKey, 0, SECRET_KEY_LEN, "AES")
        // Initialize the cipher with the secret key and AES_256/GCM/NoPadding transformation
        // Generate a 12-byte (96-bit) initialization vector (IV) using a secure random number generator for AES-GCM
        val iv = ByteArray(12) // 12 bytes for AES-GCM and 16 bytes for AES-CBC
        // A new random IV per call is required: reusing an IV with the same GCM key breaks
        // confidentiality and authenticity.
        SecureRandom().apply { nextBytes(iv) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // Create a GCMParameterSpec with a 128-bit (16-byte) tag length and the generated IV
        val gcmParameterSpec = GCMParameterSpec(TAG_LENGTH, iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec)
        // With GCM the output is the input length plus 16 tag bytes, e.g. 1000 bytes in gives 1016
        // out.
        val transformedBytes = cipher.doFinal(IOUtils.toByteArray(streamToEncrypt))
        // Only this KMS-wrapped key goes into the metadata; the plaintext data key is never
        // stored.
        val encryptedKey = dataKeyResult.ciphertextBlob.array()

        // Put the IV and Encrypted Key into the metadata
        val keyString = Base64.encodeToString(encryptedKey, Base64.NO_WRAP)
        val ivString = Base64.encodeToString(iv, Base64.NO_WRAP)
        // The algorithm is recorded as "AES/GCM/NoPadding" rather than TRANSFORMATION.
        val encryptionMetadata = EncryptionMetadata(keyString, ivString, METADATA_KEY_WRAP_ALGO, "AES/GCM/NoPadding", TAG_LENGTH)
        return Pair(transformedBytes, encryptionMetadata)
    }


    // Decrypts the stream with the KMS-wrapped data key described by the metadata
    fun decrypt(streamToDecrypt: InputStream, kmsEncryptionContext: Map<String, String>, encryptionMetadata: EncryptionMetadata, client: AWSKMSClient): ByteArray {
        // doFinal throws if the GCM tag does not verify, so tampered data or a wrong key gives no
        // output.
        return decryptCipher(kmsEncryptionContext, encryptionMetadata, client).doFinal(IOUtils.toByteArray(streamToDecrypt))
    }

    /**
     * The encryption context must equal the one used in encrypt, or the KMS decrypt call fails.
     */
    fun decryptCipher(kmsEncryptionContext: Map<String, String>, encryptionMetadata: EncryptionMetadata, kmsClient: AWSKMSClient): Cipher {
        val decryptData = kmsClient.decrypt(
            DecryptRequest()
                .withCiphertextBlob(ByteBuffer.wrap(Base64.decode(encryptionMetadata.key, Base64.NO_WRAP)))
                .withEncryptionContext(kmsEncryptionContext)
        )

        val decryptedKey = decryptData.plaintext.array()
        val secretKey = SecretKeySpec(decryptedKey, 0, SECRET_KEY_LEN, "AES")
        val iv = Base64.decode(encryptionMetadata.iv, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION);
        // The tag length comes from the metadata, so it must match the value used when encrypting
        // (128).
        val gcmParameterSpec = GCMParameterSpec(encryptionMetadata.tagLength, iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec)
        return cipher
    }
}
