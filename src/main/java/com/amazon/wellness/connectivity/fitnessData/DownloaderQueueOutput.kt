package com.amazon.wellness.connectivity.fitnessData

import com.amazonaws.util.Base64

/**
 * Fitness data output as a base64 encoded string.
 */
sealed class DownloaderQueueOutput(open val fitnessData: String) {
  /**
   * Decoding runs at most once per instance, on first access; a decode failure is thrown to the
   * caller of toByteArray and is not cached, so the next call retries.
   */
  private val fitnessDataBytes: ByteArray by lazy { Base64.decode(fitnessData) }

  /**
   * Returns fitness data decoded to a byte array.
   * To avoid decoding data more than once it's cached internally.
   */
  fun toByteArray(): ByteArray {
    // The cached array itself is returned, not a copy, so callers must not modify it.
    return fitnessDataBytes
  }

  companion object {
    /**
     * Field name constant for the fitnessData property.
     */
    const val FITNESS_DATA = "fitnessData"
  }

  /**
   * This event contains binary fitness data (protobuf format) along with minimal accessory's state that can be used
   * to keep track of download progress.
   */
  data class EncodedFitnessData(
    override val fitnessData: String,
    val accessoryName: String,
    val accessorySerialNumber: String,
    val accessoryFirmwareVersion: String,
    val continuationToken: Long,
  ) : DownloaderQueueOutput(fitnessData) {
    /**
     * Encodes raw bytes so the primary constructor always holds base64 text; the bytes decode back
     * unchanged through toByteArray.
     */
    constructor(
      data: ByteArray,
      accessoryName: String,
      accessorySerialNumber: String,
      accessoryFirmwareVersion: String,
      continuationToken: Long,
    ) : this(
      String(Base64.encode(data), Charsets.UTF_8),
      accessoryName,
      accessorySerialNumber,
      accessoryFirmwareVersion,
      continuationToken,
    )
  }

  /**
   * This event contains binary fitness data (protobuf format) along with ingestion metadata.
   */
  data class EncodedIngestionData(
    override val fitnessData: String,
    val ingestionMetadata: IngestionMetadata,
  ) : DownloaderQueueOutput(fitnessData) {
    /**
     * Same encoding as the accessory variant, letting each decoded chunk be rewrapped with the
     * metadata it came from.
     */
    constructor(
      data: ByteArray,
      ingestionMetadata: IngestionMetadata,
    ) : this(
      String(Base64.encode(data), Charsets.UTF_8),
      ingestionMetadata,
    )

    companion object {
      // Field name constant for the ingestionMetadata property.
      const val INGESTION_METADATA = "ingestionMetadata"
    }
  }
}
