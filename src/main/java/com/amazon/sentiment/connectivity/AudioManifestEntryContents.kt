/*
 * Holds one audio manifest entry's values: start and end times, capture id, segment count, and an
 * optional reason and manifest type.
 */
package com.amazon.sentiment.connectivity

data class AudioManifestEntryContents (val startTime: Long,
                                       val endTime: Long,
                                       val reason: SessionReason?,
                                       val captureId: Long,
                                       val manifestType: AudioManifestType?,
                                       val segmentCount: Long)
