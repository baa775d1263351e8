/*
 * Builds storage bucket settings from a React Native bridge map, where every value, the flag
 * included, arrives as a string. Keys are read in order, and the first missing one aborts with an
 * IllegalArgumentException whose message is that key.
 */
package com.amazon.wellness.jack.react.data

import com.amazon.wellness.jack.react.ReactMapDeserializable
import com.facebook.react.bridge.ReadableMap

data class BucketSettings(
    val bucket: String,
    val prefix: String,
    val cseCmkId: String,
    val sseKeyId: String,
    val region: String,
    val disableCSE: Boolean
) {
    companion object : ReactMapDeserializable<BucketSettings> {
        override fun fromReact(map: ReadableMap): BucketSettings {
            val bucket = map.getString("bucket") ?: throw IllegalArgumentException("bucket")
            val prefix = map.getString("prefix") ?: throw IllegalArgumentException("prefix")
            val cseCmkId = map.getString("cseCmkId") ?: throw IllegalArgumentException("cseCmkId")
            val sseKeyId = map.getString("sseKeyId") ?: throw IllegalArgumentException("sseKeyId")
            val region = map.getString("region") ?: throw IllegalArgumentException("region")
            // toBoolean is true only for "true" in any letter case, so "TRUE" gives true while "1"
            // or "yes" gives false.
            val disableCSE: String = map.getString("disableCSE") ?: throw IllegalArgumentException("disableCSE")
            return BucketSettings(bucket, prefix, cseCmkId, sseKeyId, region, disableCSE.toBoolean())
        }
    }
}
