package com.amazon.wellness.encryption.utils

import com.amazon.wellness.encryption.EncryptionSchema
import com.amazon.wellness.encryption.SchemaViolationError
import java.io.File
import java.io.IOException

/**
 * Tells whether the given file is encrypted or not.
 *
 * @return true if an encryption header could be extracted from the file, else false.
 *
 * Note: We do not verify if the encrypted data or the header is not corrupted (tampered).
 *
 * @throws SchemaViolationError if the file does not confirm to the encryption schema in terms of its layout.
 */
@Throws(SchemaViolationError::class, IOException::class)
fun File.isEncrypted(): Boolean =
    EncryptionSchema.extractHeaderFromInputStream(this.inputStream()) != null
