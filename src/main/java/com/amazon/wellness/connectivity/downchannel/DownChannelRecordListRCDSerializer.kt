package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.downchannel.storage.DownChannelRecord
import java.io.IOException
import java.io.OutputStream

/**
 * Responsible for serializing the given [records] into a valid RCD file.
 */
internal class DownChannelRecordListRCDSerializer(
    private val records: List<DownChannelRecord>
) {

    /**
     * Writes records to [stream], skipping any record that would exceed [limitInBytes].
     *
     * @return The list of records that were written into [stream]
     */
    @Throws(RcdSerializationException::class, IOException::class)
    fun writeSerializedTo(stream: OutputStream, limitInBytes: Int): List<DownChannelRecord> {
        var bytesWritten = 0
        val acceptedRecords = mutableListOf<DownChannelRecord>()

        records.forEach {
            val recordBytes = DownChannelRecordRCDSerializer(it).serialize()
            // Only write records with data
            if (recordBytes.isNotEmpty() && (bytesWritten.plus(recordBytes.size) <= limitInBytes)) {
                // Only the write is wrapped; an IOException from the final flush is thrown as is.
                try {
                    stream.write(recordBytes)
                } catch (e: java.io.IOException) {
                    throw RcdSerializationException(
                        "Error writing RCD payload to output stream for domain ${it.domain}",
                        e
                    )
                }
                bytesWritten += recordBytes.size
                acceptedRecords.add(it)
            }
        }

        stream.flush()
        // Callers should treat only these records as sent; the rest stay unwritten.
        return acceptedRecords
    }
}
