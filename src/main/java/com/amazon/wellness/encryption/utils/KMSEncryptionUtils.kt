package com.amazon.wellness.encryption.utils

import android.util.Base64
import com.amazonaws.services.kms.AWSKMSClient
import com.amazonaws.services.kms.model.DataKeySpec
import com.amazonaws.services.kms.model.DecryptRequest
import com.amazonaws.services.kms.model.GenerateDataKeyRequest
import com.amazonaws.util.IOUtils
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The KMS encryption utilities that handle all the KMS operations such as encryption/decryption.
 */
object KMSEncryptionUtils {
    /**
     * 32 bytes = 256 bits, matching DataKeySpec.AES_256.
     */
    private const val SECRET_KEY_LEN = 32

    // For metadata keys
    const val METADATA_KEY = "key"
    const val METADATA_IV = "iv"
    /**
     * Unlike the neighbouring constants, this is a stored value, not a metadata key name.
     */
    const val METADATA_KEY_WRAP_ALGO = "kms"
    const val METADATA_ALGO = "cek-alg"
    const val METADATA_TAG_LEN = "tag-len"
    const val METADATA_OS = "os"

    /**
     * Encrypts the given inputstream
     *
     * @param kmsClient KMS client to make the generate data key call
     * @param streamToEncrypt inputstream to encrypt
     * @param kmsKeyId AWS KeyManagement key id
     * @param kmsEncryptionContext key-value used as the encryption context
     *
     * @return Pair of ByteArray encrypted stream and corresponding encryption metadata
     */
    fun encrypt(
        kmsClient: AWSKMSClient,
        streamToEncrypt: InputStream,
        kmsKeyId: String,
        kmsEncryptionContext: Map<String, String>
    ): Pair<ByteArray, EncryptionMetadata> {
        val generateDataKeyRequest = GenerateDataKeyRequest()
            .withKeyId(kmsKeyId)
            .withKeySpec(DataKeySpec.AES_256)
            .withEncryptionContext(kmsEncryptionContext)

        val generateDataKeyResult = kmsClient.generateDataKey(generateDataKeyRequest)
        // Uses the first 32 bytes of the buffer's backing array. A shorter array makes
        // SecretKeySpec throw IllegalArgumentException.
        val secretKey: SecretKeySpec = SecretKeySpec(
            generateDataKeyResult.plaintext.array(),
            0,
            SECRET_KEY_LEN,
            "AES"
        )
        val iv: ByteArray = IVGenerator.generateInitializationVector()
        val cipher: Cipher = Cipher.getInstance("AES/GCM/NoPadding")

        // The tag length is given in bits. The same 128 is stored in the metadata, so
        // decryptCipher rebuilds an identical spec.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(128, iv))
        val bytesToEncrypt: ByteArray = IOUtils.toByteArray(streamToEncrypt)
        // GCM appends the 16-byte tag, so 100 input bytes give 116 output bytes. The whole stream
        // is held in memory.
        val encryptedContent: ByteArray = cipher.doFinal(bytesToEncrypt)
        // Only the KMS-encrypted data key is kept; the plaintext key exists only in secretKey.
        // NO_WRAP keeps the string on one line, matching the decode in decryptCipher.
        val encyptedDataKey: String =
            Base64.encodeToString(generateDataKeyResult.ciphertextBlob.array(), Base64.NO_WRAP)
        val encodedIV: String = Base64.encodeToString(iv, Base64.NO_WRAP)
        val encryptionMetadata = EncryptionMetadata(
            key = encyptedDataKey,
            iv = encodedIV,
            keyWrappingAlgorithm = METADATA_KEY_WRAP_ALGO,
            contentEncryptionAlgorithm = "AES/GCM/NoPadding",
            tagLength = 128
        )
        return Pair(encryptedContent, encryptionMetadata)
    }

    /**
     * Decrypts the given inputstream
     *
     * @param streamToDecrypt inputstream to decrypt
     * @param kmsEncryptionContext key-value used as the encryption context
     * @param encryptionMetadata encryption metadata to get the encryption algorithm and other details
     * @param client KMS client to make the decrypt call
     *
     * @return ByteArray decrypted stream
     */
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decrypt(
        streamToDecrypt: InputStream,
        kmsEncryptionContext: Map<String, String>,
        encryptionMetadata: EncryptionMetadata,
        client: AWSKMSClient
    ): ByteArray {
        // The KMS call happens before the stream is read.
        val cipher = decryptCipher(kmsEncryptionContext, encryptionMetadata, client)
        val bytesToDecrypt = IOUtils.toByteArray(streamToDecrypt)

        // doFinal checks the GCM tag. Altered data or a wrong key throws AEADBadTagException,
        // which is a BadPaddingException.
        return cipher.doFinal(bytesToDecrypt)
    }

    /**
     * Creates a cipher for decrypting data encrypted with the given metadata
     *
     * @param kmsEncryptionContext key-value used as the encryption context
     * @param encryptionMetadata encryption metadata to get the encryption algorithm and other details
     * @param kmsClient KMS client to make the decrypt call
     *
     * @return Cipher initialized for decryption
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        NoSuchPaddingException::class
    )
    fun decryptCipher(
        kmsEncryptionContext: Map<String, String>,
        encryptionMetadata: EncryptionMetadata,
        kmsClient: AWSKMSClient
    ): Cipher {
        // The encryption context must equal the one passed to encrypt, or KMS rejects the decrypt.
        val decryptRequest = DecryptRequest()
            .withCiphertextBlob(
                ByteBuffer.wrap(
                    Base64.decode(
                        encryptionMetadata.key,
                        Base64.NO_WRAP
                    )
                )
            )
            .withEncryptionContext(kmsEncryptionContext)
        val decryptResult = kmsClient.decrypt(decryptRequest)
        val secretKey = SecretKeySpec(
            decryptResult.plaintext.array(),
            0,
            SECRET_KEY_LEN,
            "AES"
        )
        val iv = Base64.decode(encryptionMetadata.iv, Base64.NO_WRAP)
        val cipher: Cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            secretKey,
            GCMParameterSpec(encryptionMetadata.tagLength, iv)
        )

        return cipher
    }
}
