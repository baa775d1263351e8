/*
 * Holds the fixed values shared by the encryption code: the schema id written at the start of
 * encrypted files, the AES-GCM cipher settings, the default key alias and the keystore provider
 * name.
 */
package com.amazon.wellness.encryption

@SuppressWarnings("MagicNumber")
object EncryptionConstants {
    // Encryption schema
    const val ENCRYPTION_SCHEMA_ID = "amzn.axle.enc."
    private const val ENCRYPTION_SCHEMA_V1_SUFFIX = "v0001"
    val currentSchema: String
        get() = "$ENCRYPTION_SCHEMA_ID$ENCRYPTION_SCHEMA_V1_SUFFIX"
    /**
     * Header extraction reads exactly this many bytes from the stream as the schema id before
     * checking it.
     */
    val currentSchemaIDByteLength: Int
        get() = currentSchema.toByteArray().size

    // AES-GCM Params
    const val AES_GCM_CIPHER = "AES/GCM/NoPadding"
    const val AES_GCM_KEY_SIZE_BITS = 256
    const val GCM_TAG_SIZE_IN_BITS = 128
    const val IV_LENGTH_BYTES = 12

    // Default Key Alias
    const val DEFAULT_KEY_ALIAS = "com.amazon.axle.keyalias.aes-gcm-256.1"

    // Providers
    const val ANDROID_KEYGEN_KEYSTORE_PROVIDER = "AndroidKeyStore"

    // Other
    const val DEFAULT_ENCRYPTION_KEY_ALGORITHM = "AES"
}
