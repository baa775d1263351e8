/*
 * Splits one base64 ingestion payload into consecutive records, each a length-delimited protobuf
 * Header followed by a CRC-checked block of length-delimited Events. decode base64-decodes the
 * payload once, wraps the bytes in a FitnessDataInputStream and calls decodeSingleFitnessData
 * repeatedly. The stream position is the shared state, so each call must leave it just past the
 * bytes it used. Each record is paired with its own byte range, re-encoded by sliceEncodedData
 * under the original ingestion metadata. The first failure, or a header of at most one byte, ends
 * the loop.
 */
package com.amazon.wellness.connectivity.fitnessData

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.fitnessData.DownloaderQueueOutput.EncodedIngestionData
import com.amazon.wellness.connectivity.utility.crc16
import com.amazon.wellness.io.format.abs.Event
import com.amazon.wellness.io.format.abs.Header
import java.io.IOException
import kotlin.math.min

private const val LOG_TAG = "ConnectivityFitnessData"

/**
 * Decoder which is able to process fitness data.
 * Expects [DownloaderQueueOutput.EncodedIngestionData] base64 string of the fitness data protobuf.
 */
class FitnessDataDecoder(logger: Logger) {
  private val logger: PlainLogger = ScopedLogger(logger, LOG_TAG, "FitnessDataDecoder")

  /**
   * Decodes base64 fitness data protobuf.
   * Accepts [EncodedIngestionData] and returns list of either:
   * - list of [DecodedIngestionDataResult.Success] with decoded data and encoded chunk,
   * - list of [DecodedIngestionDataResult.Failure] on failed data decode or on corrupted data.
   * First [DecodedIngestionDataResult.Failure] stops the decoding process.
   */
  fun decode(encodedData: EncodedIngestionData): List<DecodedIngestionDataResult> {
    val resultList = mutableListOf<DecodedIngestionDataResult>()
    val encodedDataLength = encodedData.fitnessData.length
    // Nothing to decode for an empty string
    if (encodedDataLength == 0) return resultList
    // toByteArray decodes lazily and caches the bytes, so a malformed string surfaces here as
    // IllegalArgumentException and the whole input becomes the only failure.
    val decodedData: ByteArray = try {
      encodedData.toByteArray()
    } catch (e: IllegalArgumentException) {
      return listOf(
        DecodedIngestionDataResult.Failure(
          encodedData,
          FitnessDataDecoderError.Base64Decode(
            "Failed to base64 decode the fitnessData.",
            e,
          ),
        ),
      )
    }

    // Use AutoCloseable to simplify resource management
    FitnessDataInputStream(decodedData).use { inputStream ->
      // No more input to read if there's no available bytes
      while (inputStream.available() > 0) {
        // Each call starts at the current stream position; Success and Failure carry inclusive
        // byte ranges into decodedData.
        when (val singleDecodeDataResult = decodeSingleFitnessData(inputStream)) {
          is SingleDecodedDataResult.Success -> {
            val singleEncodedData = sliceEncodedData(
              decodedData,
              encodedData.ingestionMetadata,
              singleDecodeDataResult.startIndex,
              singleDecodeDataResult.endIndex,
            )
            resultList.add(
              DecodedIngestionDataResult.Success(
                encodedData = singleEncodedData,
                decodedData = singleDecodeDataResult.decodedData,
              ),
            )
          }

          is SingleDecodedDataResult.Failure -> {
            val singleEncodedData = sliceEncodedData(
              decodedData,
              encodedData.ingestionMetadata,
              singleDecodeDataResult.startIndex,
              singleDecodeDataResult.endIndex,
            )
            resultList.add(
              DecodedIngestionDataResult.Failure(
                encodedData = singleEncodedData,
                error = singleDecodeDataResult.error,
              ),
            )
            // The failing record's bytes are still returned, so the caller holds exactly the part
            // that did not decode; nothing after it is read.
            break
          }

          // Terminate adds no result, so any bytes left after a header of at most one byte are
          // dropped silently.
          SingleDecodedDataResult.Terminate -> break
        }
      }
    }
    logger.debug(
      "Returning ${resultList.size} results." +
        "Success: ${resultList.count { it is DecodedIngestionDataResult.Success }}," +
        "Failure: ${resultList.count { it is DecodedIngestionDataResult.Failure }}\n" +
        "Failure reasons:\n" + resultList
        .filterIsInstance<DecodedIngestionDataResult.Failure>()
        .joinToString { "${it.error}: ${it.error.message}\n" }
    )
    return resultList
  }

  private fun decodeSingleFitnessData(
    inputStream: FitnessDataInputStream,
  ): SingleDecodedDataResult {
    // firstIndex marks the header start, so a Success range covers header and events together,
    // while CRC and event failures report only the event bytes.
    val firstIndex = inputStream.bytesPos
    val headerFirstByteIndex = inputStream.bytesPos
    // This is the last index of the whole buffer, not of the header, so parse failures and a zero
    // numBytes both reach the end of the input.
    val headerLastByteIndex = inputStream.bytesCount - 1
    var eventLastByteIndex = -1
    val header: Header = try {
      Header.parseDelimitedFrom(inputStream)
    } catch (e: IOException) {
      // skipTo moves the position to one past the given index, so after this the stream has no
      // bytes left and the loop in decode ends.
      inputStream.skipTo(headerLastByteIndex)
      return SingleDecodedDataResult.Failure(
        FitnessDataDecoderError.InvalidHeader("Failed to parse header with an exception.", e),
        headerFirstByteIndex,
        headerLastByteIndex,
      )
    }

    // Treated as the end of the data rather than as an error.
    if (header.serializedSize <= 1) {
      return SingleDecodedDataResult.Terminate
    }

    val headerNumBytes = header.numBytes

    if (headerNumBytes < 0) {
      inputStream.skipTo(headerLastByteIndex)
      return SingleDecodedDataResult.Failure(
        FitnessDataDecoderError.InvalidHeader(
          "Found negative numBytes in header: $headerNumBytes. Message is corrupted.",
        ),
        headerFirstByteIndex,
        headerLastByteIndex,
      )
    }

    val eventFirstByteIndex = inputStream.bytesPos
    if (headerNumBytes != 0) {
      // Example: if the header ends at position 10 and numBytes is 20, this gives 29; with a
      // 25-byte buffer the clamp yields 24, so the block runs to the end.
      eventLastByteIndex = headerNumBytes + eventFirstByteIndex - 1
      // Protect against num_bytes from header that overflows the total message.
      eventLastByteIndex =
        min(eventLastByteIndex, headerLastByteIndex)
    } else if (headerNumBytes == 0) {
      // Zero numBytes means the events take all remaining bytes.
      eventLastByteIndex = headerLastByteIndex
    }
    // The byteArray getter clones the whole buffer before the inclusive slice is taken.
    val eventListByteArray = inputStream.byteArray.sliceArray(eventFirstByteIndex..eventLastByteIndex)
    val calculatedCRC16 = eventListByteArray.crc16()
    // The CRC covers only the event block, not the header bytes.
    if (header.crc != calculatedCRC16) {
      inputStream.skipTo(eventLastByteIndex)
      return SingleDecodedDataResult.Failure(
        FitnessDataDecoderError.InvalidCrc(
          "Invalid CRC value for fitness data: calculated CRC = $calculatedCRC16, header = ${header.crc}.",
        ),
        eventFirstByteIndex,
        eventLastByteIndex,
      )
    }
    val eventList = mutableListOf<Event>()
    // Events are read until the position passes the block end; a null from parseDelimitedFrom is
    // skipped rather than stored.
    while (inputStream.bytesPos <= eventLastByteIndex) {
      val event: Event? = try {
        Event.parseDelimitedFrom(inputStream)
      } catch (e: IOException) {
        inputStream.skipTo(eventLastByteIndex)
        return SingleDecodedDataResult.Failure(
          FitnessDataDecoderError.InvalidFormat(
            "Failed to parse event with an exception.",
            e,
          ),
          eventFirstByteIndex,
          eventLastByteIndex,
        )
      }
      if (event != null) {
        eventList.add(event)
      }
    }
    return SingleDecodedDataResult.Success(
      decodedData = DecodedFitnessData(header = header, events = eventList),
      startIndex = firstIndex,
      endIndex = eventLastByteIndex,
    )
  }

  /**
   * Copies the inclusive range startIndex..endIndex and re-encodes it to base64 through the
   * ByteArray constructor, giving each piece the same metadata as the input.
   */
  private fun sliceEncodedData(
    fitnessData: ByteArray,
    ingestionMetadata: IngestionMetadata,
    startIndex: Int,
    endIndex: Int,
  ): EncodedIngestionData =
    EncodedIngestionData(
      data = fitnessData.sliceArray(startIndex..endIndex),
      ingestionMetadata = ingestionMetadata
    )
}
