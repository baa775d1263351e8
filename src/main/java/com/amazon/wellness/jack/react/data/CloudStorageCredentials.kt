/*
 * Pairs session credentials with temporary bucket settings, so callers receive both from the
 * bridge as one value.
 */
package com.amazon.wellness.jack.react.data

import com.amazon.wellness.jack.react.ReactMapDeserializable
import com.facebook.react.bridge.ReadableMap

data class CloudStorageCredentials(
    val credentials: SessionCredentials,
    val temporaryBucketSettings: BucketSettings,
) {
    companion object : ReactMapDeserializable<CloudStorageCredentials> {
        // Credentials and bucket settings are both read from the same flat map.
        override fun fromReact(map: ReadableMap): CloudStorageCredentials {
            // Credentials are parsed first, so a missing credential key is reported before any
            // bucket key.
            return CloudStorageCredentials(
                credentials = SessionCredentials.fromReact(map),
                temporaryBucketSettings = BucketSettings.fromReact(map)
            )
        }
    }
}
