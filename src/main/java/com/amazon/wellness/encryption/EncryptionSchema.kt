package com.amazon.wellness.encryption

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.charset.Charset

class EncryptionSchema {
    data class Header(
        val schemaId: String,
        val keyAliasLength: Int,
        val keyAlias: String,
        val iv: ByteArray
    ) {

        /**
         * This value is recomputed on every access by serializing the whole header again.
         */
        val sizeInBytes get() = formatByteArray().size

        /**
         * Formats the header contents into a byte array. It writes the headers into the byte array in
         * the following order:
         *
         * [schemaId] the identifier of the schema.
         * [keyAliasLength] the length of the key alias, as a [Short].
         * [keyAlias] the alias for the key used to encrypt the schema.
         * [iv] the iv vector of the schema's encryption.
         *
         * @return the header information as an array of bytes.
         */
        fun formatByteArray(): ByteArray {
            val byteArray = ByteArrayOutputStream()
            val os = DataOutputStream(byteArray)
            os.write(schemaId.toByteArray(Charset.defaultCharset()))
            // writeShort writes only the low 16 bits in big-endian order, which matches the
            // ByteBuffer read in extractHeaderFromInputStream.
            os.writeShort(keyAliasLength)
            os.write(keyAlias.toByteArray(Charset.defaultCharset()))
            os.write(iv)
            os.flush()
            return byteArray.toByteArray()
        }
    }

    companion object {
        /**
         * Pulls the header information out of a byte stream. It assumes the format of the headers
         * follows [Header.formatByteArray]. The stream is closed afterwards.
         *
         * @param bytes The [InputStream] to extract the headers from.
         *
         * @return the [Header] object populated with the data from the stream, or null if the stream
         * does not start with an encryption schema id.
         */
        fun extractHeaderFromInputStream(bytes: InputStream): Header? {
            // The header prefix length is taken from the current schema, so every schema id must
            // encode to the same byte length.
            val schemaIDLength = EncryptionConstants.currentSchemaIDByteLength
            try {
                // Extract SchemaID
                val schemaIdBytes = ByteArray(schemaIDLength)
                bytes.read(schemaIdBytes)
                val schemaID = String(schemaIdBytes, Charset.defaultCharset())

                // A missing prefix means the data has no encryption header, so null is returned
                // instead of throwing.
                if (!schemaID.contains(EncryptionConstants.ENCRYPTION_SCHEMA_ID)) return null

                // Extract Key AliasLength
                val keyAliasLengthBytes = ByteArray(2)
                bytes.read(keyAliasLengthBytes)
                // ByteBuffer defaults to big-endian, matching DataOutputStream.writeShort.
                val keyAliasLength = ByteBuffer.wrap(keyAliasLengthBytes).short

                // Extract Key Alias
                val keyAliasBytes = ByteArray(keyAliasLength.toInt())
                bytes.read(keyAliasBytes)
                val keyAlias = String(keyAliasBytes, Charset.defaultCharset())

                // Extract IV
                val ivBytes = ByteArray(EncryptionConstants.IV_LENGTH_BYTES)
                // The IV length is fixed at 12 bytes, so it is not stored in the header.
                bytes.read(ivBytes)

                return Header(
                    schemaId = schemaID,
                    keyAliasLength = keyAliasLength.toInt(),
                    keyAlias = keyAlias,
                    iv = ivBytes
                )
            } catch (e: BufferUnderflowException) {
                throw SchemaViolationError(
                    "Unable to extract headers - there is a schema violation due" +
                        " to corrupted or missing data.",
                    e
                )
            } finally {
                // The stream is closed on every path, including when null is returned, so the
                // caller cannot read any bytes that follow the header.
                bytes.close()
            }
        }
    }
}
