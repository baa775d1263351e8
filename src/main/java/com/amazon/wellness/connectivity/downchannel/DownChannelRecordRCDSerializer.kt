/*
 * Turns one record into a length-prefixed RCD frame: a header naming the record's domain as
 * capability and, when present, the original sync's continuation token, then the payload bytes.
 * Only base64 connected-device RCD payloads produce output; any other payload yields an empty
 * array, which the list serializer skips.
 */
package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.downchannel.storage.DownChannelPayload
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelRecord
import com.amazon.wellness.connectivity.utility.littleEndianArray
import com.amazon.wellness.io.format.rcd.RCDHeader
import com.amazon.wellness.io.format.rcd.RCDHeaderV1
import com.google.protobuf.ByteString

/**
 * Responsible for serializing a [DownChannelRecord] into a valid RCD buffer.
 */
internal class DownChannelRecordRCDSerializer(
    private val record: DownChannelRecord
) {
    /**
     * @return the serialized array of bytes, or an empty array for payloads that are not RCD
     * @throws RcdSerializationException
     */
    @Throws(RcdSerializationException::class)
    fun serialize(): ByteArray =
        when (val payload = record.payload) {
            is DownChannelPayload.ConnectedDeviceRcdBase64 -> {
                val rcdHeaderV1Builder = RCDHeaderV1.newBuilder().setCapability(record.domain)

                record.originalSyncDetails?.continuationToken?.let {
                    // The token bytes are copied into a ByteString, so later changes to the source
                    // array leave the header unaffected.
                    rcdHeaderV1Builder.upChannelContinuationToken = ByteString.copyFrom(it)
                }

                val rcdHeaderObject = RCDHeader.newBuilder().setHeaderV1(rcdHeaderV1Builder).build()

                val rcdHeaderInBytes = try {
                    rcdHeaderObject.toByteArray()
                } catch (e: RuntimeException) {
                    throw RcdSerializationException("Error serializing RCDHeader for domain ${record.domain}", e)
                }

                val rawData = payload.rawData
                // The frame is laid out as the little-endian header size, the header bytes, the
                // little-endian data size, and then the raw data.
                rcdHeaderObject.serializedSize.littleEndianArray() +
                    rcdHeaderInBytes +
                    rawData.size.littleEndianArray() +
                    rawData
            }
            else -> ByteArray(0)
        }
}
