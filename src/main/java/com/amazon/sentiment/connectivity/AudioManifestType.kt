/*
 * Maps integer manifest type codes to enum constants, using a lookup map built once from all the
 * constants.
 */
package com.amazon.sentiment.connectivity

import com.amazon.sentiment.exceptions.ProtoBufDataException

enum class AudioManifestType(val value: Int) {
    VBM_MANIFEST_TYPE_UNKNOWN(0x00),
    VBM_MANIFEST_TYPE_SEGMENT(0x01),
    VBM_MANIFEST_TYPE_SESSION(0x02);

    companion object {
        private val valueMap = values().associateBy { it.value }

        /**
         * A code with no constant, such as 3, throws ProtoBufDataException instead of returning
         * null.
         */
        fun byValue(value: Int) = valueMap[value]
            ?: throw ProtoBufDataException("Manifest Type: $value can not be converted.")
    }
}
