package com.amazon.wellness.platform.mediaservice

import android.content.Context

import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.channels.actor
import com.amazon.wellness.platform.coroutines.deferredBridge
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel

/**
 * The Media Service Client.
 *
 * ## Local Media Caching
 * Requests are handed to a single shared actor which resolves Media Service URIs through a
 * [MediaServiceClientHelper] and keeps a local cache of the resolved assets. Expired cache
 * entries are cleaned up when the shared actor is first created.
 */
class MediaServiceClient(
    private val context: Context,
    private val metrics: ServiceMetrics = createServiceMetrics(context, "MediaServiceClient")
) {

    /**
     * The actor slot is shared by every instance, so the lock makes sure only the first
     * constructor builds the helper and runs cache expiration; later instances find it completed
     * and skip the block.
     */
    init {
        synchronized(actor) {
            if (!actor.isCompleted) {
                try {
                    val clientHelper = MediaServiceClientHelper(context)
                    clientHelper.applyCacheExpiration()
                    actor.complete(createMediaServiceActor(clientHelper))
                } catch (ex: Throwable) {
                    // A failed setup is stored in the shared slot, so every later call that awaits
                    // the actor gets this same error, and no later constructor retries because the
                    // slot is already completed.
                    actor.completeExceptionally(ex)
                }
            }
        }
    }

    /**
     * Resolves an [mediaServiceUri] to a local cache path. The time-to-live decides whether a
     * locally cached value may be returned or whether the content has to be requested from
     * Media Service again.
     *
     * @param mediaServiceUri Media Service URI
     * @param timeToLive Specifies the time value for which the content is required to be up-to-date.
     *
     * @return local cache path.
     *
     * @throws Throwable any error raised while resolving the [mediaServiceUri].
     */
    suspend fun getCachedAssetPath(
        mediaServiceUri: String,
        timeToLive: MediaServiceTTL = MediaServiceUpdateTTL()
    ): String {
        // The decorate block covers the wait for the actor and the whole queued request, so the
        // measured time includes time spent behind earlier messages.
        return metrics.decorate("MediaServiceClient.getCachedAssetPath") {
            deferredBridge<String> { deferred ->
                actor.await().send(
                    MediaServiceActorMessage.GetCachedAssetPath(
                        mediaServiceUri,
                        timeToLive,
                        deferred
                    )
                )
            }
        }
    }

    /**
     * Resolves a [mediaServiceUri] to a [ByteArray].
     *
     * @param mediaServiceUri Media Service URI
     * @param timeToLive Media Service TTL used to decide if time-sensitive assets should be
     * resolved from local cache or from Media Service itself. Defaults to [MediaServiceTimeTTL]
     * with an expiration duration of [DEFAULT_DATA_TTL_MS].
     *
     * @return [ByteArray] of the asset.
     *
     * @throws Throwable any error raised while retrieving the [ByteArray].
     */
    suspend fun getAssetBytes(
        mediaServiceUri: String,
        timeToLive: MediaServiceTTL = MediaServiceTimeTTL(millis = DEFAULT_DATA_TTL_MS)
    ): ByteArray {
        // The default time-to-live here is time based, while getCachedAssetPath defaults to
        // MediaServiceUpdateTTL.
        return metrics.decorate("MediaServiceClient.getAssetBytes") {
            deferredBridge<ByteArray> { deferred ->
                actor.await().send(
                    MediaServiceActorMessage.GetAssetBytes(
                        mediaServiceUri,
                        timeToLive,
                        deferred
                    )
                )
            }
        }
    }

    /**
     * Clears a Media Service URI's cached asset.
     *
     * This is useful whenever explicitly invalidating a Media Service URI's cache is needed.
     *
     * @param mediaServiceUri Media Service URI of the local cache path.
     */
    suspend fun clearCachedAsset(mediaServiceUri: String) {
        metrics.decorate("MediaServiceClient.clearCachedAsset") {
            deferredBridge<Unit> { deferred ->
                actor.await().send(
                    MediaServiceActorMessage.ClearCachedAsset(
                        mediaServiceUri,
                        deferred
                    )
                )
            }
        }
    }

    /**
     * One actor with an unbounded mailbox handles all requests one at a time, in arrival order, so
     * cache reads, fetches and clears never run at the same time. Senders never suspend on a full
     * mailbox.
     */
    private fun createMediaServiceActor(clientHelper: MediaServiceClientHelper): SendChannel<MediaServiceActorMessage> =
        GlobalScope.actor<MediaServiceActorMessage>(
            mediaServiceContext,
            Channel.UNLIMITED
        ) {
            // The loop ends only when the channel is closed. A request that throws fails only its
            // own deferred, so later messages are still served.
            for (message in channel) {
                when (message) {
                    is MediaServiceActorMessage.GetCachedAssetPath -> {
                        // The helper call runs before complete, so a thrown error reaches the
                        // caller through completeExceptionally and the deferred is never completed
                        // twice.
                        tryDeferred(message.result) {
                            message.result.complete(
                                clientHelper.getCachedAssetPath(
                                    message.mediaServiceUri,
                                    message.timeToLive
                                )
                            )
                        }
                    }
                    is MediaServiceActorMessage.GetAssetBytes -> {
                        tryDeferred(message.result) {
                            message.result.complete(
                                clientHelper.getAssetBytes(
                                    message.mediaServiceUri,
                                    message.timeToLive
                                )
                            )
                        }
                    }
                    is MediaServiceActorMessage.ClearCachedAsset -> {
                        // Done is completed only after the clear has run, so a caller resuming
                        // from clearCachedAsset sees the asset already removed.
                        tryDeferred(message.done) {
                            clientHelper.clearCachedAsset(message.mediaServiceUri)
                            message.done.complete(Unit)
                        }
                    }
                }
            }
        }

    // Runs the block; any failure is passed on to the waiting deferred instead of stopping the actor.
    private inline fun tryDeferred(deferred: CompletableDeferred<*>, block: () -> Boolean): Boolean = try {
        // Both branches return a Boolean: the block's complete result, or the result of
        // completeExceptionally.
        block()
    } catch (ex: Throwable) {
        deferred.completeExceptionally(ex)
    }
}
