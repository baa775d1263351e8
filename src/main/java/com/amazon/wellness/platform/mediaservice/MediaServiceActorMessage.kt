/*
 * Messages for a media service actor, one per operation; each carries the media service URI and a
 * CompletableDeferred typed for that operation's outcome: a path string, a byte array, or Unit
 * after a clear.
 */
package com.amazon.wellness.platform.mediaservice

import kotlinx.coroutines.CompletableDeferred

internal sealed class MediaServiceActorMessage {
    class GetCachedAssetPath(
        val mediaServiceUri: String,
        val timeToLive: MediaServiceTTL,
        val result: CompletableDeferred<String>
    ) : MediaServiceActorMessage()

    class GetAssetBytes(
        val mediaServiceUri: String,
        val timeToLive: MediaServiceTTL,
        val result: CompletableDeferred<ByteArray>
    ) : MediaServiceActorMessage()

    class ClearCachedAsset(
        val mediaServiceUri: String,
        val done: CompletableDeferred<Unit>
    ) : MediaServiceActorMessage()
}
