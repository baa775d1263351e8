/*
 * Serializes media-control work for accessory media repositories through one coroutine actor that
 * alone owns the set of registered repositories. Each public suspend method builds a message
 * carrying a CompletableDeferred ack, sends it to the actor's unbounded channel and suspends until
 * the actor completes or fails that ack, all inside a metrics decoration. A repository must be
 * registered before a control is issued for it. Playback updates and controls also require
 * notification-listener permissions. Failures reach the caller as exceptions rethrown by the ack's
 * await.
 */
package com.amazon.wellness.connectivity.mediaControl

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.protocol.Media
import com.amazon.alexa.accessory.repositories.media.MediaRepository
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.notificationListener.NotificationListenerPermissionsSupplier
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor

/**
 * Top-level Media Control Center implementation
 */
class MediaControlCenter (
    logger: Logger,
    coreMetrics: Metrics,
    notificationListenerPermissionsSupplier: NotificationListenerPermissionsSupplier,
    private val mainCoroutineContext: CoroutineContext = Dispatchers.Main
) {

    /**
     * Messages the actor handles; each ack is completed once the work has run, or completed
     * exceptionally with whatever it threw.
     */
    sealed class MediaControlMessage {
        data class RegisterRepository(val mediaRepository: MediaRepository,
                                      val ack: CompletableDeferred<Unit>): MediaControlMessage()
        data class UnregisterRepository(val mediaRepository: MediaRepository,
                                        val ack: CompletableDeferred<Unit>): MediaControlMessage()
        data class UpdatePlaybackState(val mediaPlayStatus: Media.PlayStatus,
                                       val ack: CompletableDeferred<Unit>): MediaControlMessage()
        data class IssueMediaControl(val mediaRepository: MediaRepository,
                                     val mediaControlFn: () -> Unit,
                                     val ack: CompletableDeferred<Unit>): MediaControlMessage()
    }

    internal val logger: ScopedLogger = ScopedLogger(logger, "MediaControl", MEDIA_CONTROL_CENTER)
    internal val metrics = ServiceMetrics(coreMetrics, "MediaControl")

    /**
     * An exception from block goes into the ack instead of escaping, so the actor loop keeps
     * serving later messages while the awaiting caller rethrows it.
     */
    private inline fun wrapAck(ack: CompletableDeferred<Unit>, block: () -> Unit) =
        try {
            block()
            ack.complete(Unit)
            Unit
        } catch (e: Exception) {
            ack.completeExceptionally(e)
        }

    /**
     * Coroutine-based actor model for providing thread safety for mutations
     *
     */
    internal val actor = GlobalScope.actor<MediaControlMessage>(
        Dispatchers.Default, Channel.UNLIMITED) {
        // Only the actor coroutine touches this set, so it needs no locking; registering the same
        // repository twice keeps one entry, and removing an absent one does nothing.
        val mediaRepositories = mutableSetOf<MediaRepository>()

        // Messages are processed one at a time in send order, so a registration whose ack has
        // completed is visible to every later control or playback update.
        for (message in channel) {
            when (message) {
                is MediaControlMessage.RegisterRepository -> wrapAck(message.ack) {
                    mediaRepositories.add(message.mediaRepository)
                }

                is MediaControlMessage.UnregisterRepository -> wrapAck(message.ack) {
                    mediaRepositories.remove(message.mediaRepository)
                }

                is MediaControlMessage.UpdatePlaybackState -> wrapAck(message.ack) {
                    if (!notificationListenerPermissionsSupplier.hasPermissions()) {
                        throw MediaControlException.MissingPermissionException("Missing required permission " +
                                "to fetch playback status from OS level")
                    }
                    val playbackStatus = Media.PlaybackStatus.newBuilder()
                        .setStatus(message.mediaPlayStatus)
                        .build()
                    // The result of each subscribe() is discarded, so the ack completes once every
                    // repository's update has been started, not when the updates finish; with no
                    // repositories registered it completes without doing anything.
                    mediaRepositories.forEach { it.setPlaybackStatus(playbackStatus).subscribe() }
                }

                is MediaControlMessage.IssueMediaControl -> wrapAck(message.ack) {
                    // Membership is checked before permissions, so an unregistered repository
                    // reports HasntRegisterException even when permissions are also missing.
                    if (!mediaRepositories.contains(message.mediaRepository)) {
                        throw MediaControlException.HasntRegisterException("Media repository hasn't been " +
                            "registered")
                    }
                    if (!notificationListenerPermissionsSupplier.hasPermissions()) {
                        throw MediaControlException.MissingPermissionException("Missing permission to dispatch " +
                            "media control to system")
                    }
                    // The callback runs on Dispatchers.Default inside the actor, not on
                    // mainCoroutineContext, and no other message is handled until it returns.
                    message.mediaControlFn.invoke()
                }
            }
        }
    }

    /**
     * Register a Media Repository for remote control
     *
     * @param accessory         The Accessory
     * @param mediaRepository   The repository responsible for handling the remote control
     * @return a suspend function that deregisters the repository again
     */
    suspend fun registerRepository(accessory: Accessory, mediaRepository: MediaRepository) =
        metrics.decorate("registerRepository") {
        logger.info("Registering media repository for accessory ${accessory.name}")
        val ack = CompletableDeferred<Unit>()
        // With an unlimited channel, send does not suspend for capacity; the await below is what
        // waits for the actor and rethrows its failure.
        actor.send(MediaControlMessage.RegisterRepository(mediaRepository, ack))
        ack.await()

        // The returned suspend lambda captures this accessory and repository; calling it a second
        // time sends another unregister, which finds nothing to remove and still acks normally.
        return@decorate suspend {
            metrics.decorate("deregisterRepository") {
                logger.info("Deregistering media repository for accessory ${accessory.name}")
                val ack = CompletableDeferred<Unit>()
                actor.send(MediaControlMessage.UnregisterRepository(mediaRepository, ack))
                ack.await()
            }
        }
    }

    /**
     * Handle media control received from accessory
     *
     * @param mediaRepository   Media Repository instance
     * @param mediaControlFn    A callback for dispatching the required media control payload
     */
    suspend fun issueMediaControl(mediaRepository: MediaRepository, mediaControlFn: () -> Unit) = metrics.decorate("issueMediaControl"){
        logger.info("Publishing media control received from accessory to system")
        val ack = CompletableDeferred<Unit>()
        actor.send(MediaControlMessage.IssueMediaControl(mediaRepository, mediaControlFn, ack))
        ack.await()
    }

    /**
     * Update playback status for media accessory
     *
     * @param mediaPlayStatus    Play state (playing, paused, etc)
     */
    suspend fun updatePlaybackState(mediaPlayStatus: Media.PlayStatus) = metrics.decorate("updatePlaybackState") {
        // Logs the enum's numeric value rather than its name.
        logger.info("Sending play status ${mediaPlayStatus.number} to accessory repository")
        val ack = CompletableDeferred<Unit>()
        actor.send(MediaControlMessage.UpdatePlaybackState(mediaPlayStatus, ack))
        ack.await()
    }
}

/**
 * Scope name handed to ScopedLogger together with the "MediaControl" category.
 */
private const val MEDIA_CONTROL_CENTER = "MediaControlCenter"

const val MEDIA_CONTROL_LOG_TAG = "MediaControl"
