/*
 * Turns a manifest entry from the accessory into AudioManifestEntryContents. Start and end times
 * arrive as pairs of 32-bit halves and are joined into 64-bit values. Reason and type codes are
 * mapped through byValue, and the segment count is widened as unsigned. Each intermediate value is
 * logged. The JvmName lets Java callers reach the extension as a static method of
 * VbmConnectivityManagerKt, with the entry as its argument.
 */
@file:JvmName("VbmConnectivityManagerKt")

package com.amazon.sentiment.connectivity

import com.amazon.sentiment.exceptions.ProtoBufDataException
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.message.format.VbmAudioManifestEntry
import com.google.common.primitives.UnsignedInts

private const val logTag = "VbmConnectivityManager"

/**
 * Extract contents from a [VbmAudioManifestEntry]
 *
 * @receiver Manifest entry from accessory
 * @return extracted [AudioManifestEntryContents]
 */
@Throws(ProtoBufDataException::class)
fun VbmAudioManifestEntry.extractContents(): AudioManifestEntryContents {
  // The halves are read as unsigned before being joined. A sign-extended low half of -1 would set
  // all 64 bits and overwrite the high half. For example, hi=1 and lo=-1 give 4294967296 or
  // 4294967295 = 8589934591.
  val startTimeHighLong = UnsignedInts.toLong(startTimeHi)
  // Integer.SIZE is 32, which moves the high half into the upper 32 bits.
  val startTimeHighLongShifted = startTimeHighLong shl Integer.SIZE
  val startTimeLowLong = UnsignedInts.toLong(startTimeLo)
  val startTimeCombined = startTimeHighLongShifted or startTimeLowLong

  Logger.v(logTag, "Manifest entry startTimeHi: $startTimeHi")
  Logger.v(
    logTag,
    "Manifest entry startTimeHi (bit representation): ${
    Integer.toBinaryString(
      startTimeHi
    )
    }"
  )
  Logger.v(logTag, "Manifest entry startTimeHighLong: $startTimeHighLong")
  Logger.v(logTag, "Manifest entry startTimeHighLongShifted: $startTimeHighLongShifted")

  Logger.v(logTag, "Manifest entry startTimeLo: $startTimeLo")
  Logger.v(
    logTag,
    "Manifest entry startTimeLo (bit representation): ${
    Integer.toBinaryString(
      startTimeLo
    )
    }"
  )
  Logger.v(logTag, "Manifest entry startTimeLowLong: $startTimeLowLong")

  Logger.v(logTag, "Manifest entry startTimeCombined: $startTimeCombined")

  // End time is joined the same way as start time.
  val endTimeHighLong = UnsignedInts.toLong(endTimeHi)
  val endTimeHighLongShifted = endTimeHighLong shl Integer.SIZE
  val endTimeLowLong = UnsignedInts.toLong(endTimeLo)
  val endTimeCombined = endTimeHighLongShifted or endTimeLowLong

  Logger.v(logTag, "Manifest entry endTimeHi: $endTimeHi")
  Logger.v(
    logTag,
    "Manifest entry endTimeHi (bit representation): ${
    Integer.toBinaryString(
      endTimeHi
    )
    }"
  )
  Logger.v(logTag, "Manifest entry endTimeHighLong: $endTimeHighLong")
  Logger.v(logTag, "Manifest entry endTimeHighLongShifted: $endTimeHighLongShifted")

  Logger.v(logTag, "Manifest entry endTimeLo: $endTimeLo")
  Logger.v(
    logTag,
    "Manifest entry endTimeLo (bit representation): ${Integer.toBinaryString(
      endTimeLo
    )
    }"
  )
  Logger.v(logTag, "Manifest entry endTimeLowLong: $endTimeLowLong")

  Logger.v(logTag, "Manifest entry endTimeCombined: $endTimeCombined")

  val sessionReason = SessionReason.byValue(reason)
  Logger.d(logTag, "Manifest entry reason: $reason ($sessionReason)")

  val audioManifestType = AudioManifestType.byValue(manifestType)
  Logger.d(logTag, "Manifest entry type: $manifestType ($audioManifestType)")

  // Widened as unsigned so counts above Int.MAX_VALUE stay positive, for example -1 becomes
  // 4294967295.
  val segmentCount = UnsignedInts.toLong(totalSegmentCount)
  Logger.v(logTag, "Manifest entry segmentCount: $segmentCount")

  // captureWindow is passed through unchanged as captureId.
  return AudioManifestEntryContents(
    startTime = startTimeCombined,
    endTime = endTimeCombined,
    reason = sessionReason,
    captureId = captureWindow,
    manifestType = audioManifestType,
    segmentCount = segmentCount
  )
}
