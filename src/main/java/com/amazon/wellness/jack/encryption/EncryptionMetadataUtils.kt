/*
 * Builds S3 object metadata that carries the client-side encryption envelope fields. These come
 * from an EncryptionMetadata, together with the KMS key id and the plaintext length.
 */
package com.amazon.wellness.jack.encryption

import com.amazon.wellness.encryption.utils.EncryptionMetadata
import com.amazonaws.services.s3.model.ObjectMetadata
import org.json.JSONObject

/**
 * Utils class to access encrypted data related utils, such as getting CSE metadata
 */
object EncryptionMetadataUtils {

    const val METADATA_MAT_DESC = "kms_cmk_id"

    fun getMetadataForEncryptedObject(
        encryptionMetadata: EncryptionMetadata,
        cseCmkId: String,
        contentLength: Long
    ) = ObjectMetadata().apply {
        // Replaces the whole user-metadata map. Numbers are stored as strings, and the material
        // description is a one-entry JSON object that maps METADATA_MAT_DESC to cseCmkId.
        userMetadata = mapOf(
            "x-amz-iv" to encryptionMetadata.iv,
            "x-amz-cek-alg" to encryptionMetadata.contentEncryptionAlgorithm,
            "x-amz-key-v2" to encryptionMetadata.key,
            "x-amz-wrap-alg" to encryptionMetadata.keyWrappingAlgorithm,
            "x-amz-tag-len" to encryptionMetadata.tagLength.toString(),
            "x-amz-unencrypted-content-length" to contentLength.toString(),
            "x-amz-matdesc" to JSONObject(mapOf(METADATA_MAT_DESC to cseCmkId)).toString()
        )
    }
}
