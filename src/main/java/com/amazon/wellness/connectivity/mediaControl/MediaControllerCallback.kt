/*
 * Receives playback state changes from a MediaController. On a coroutine, it maps each state
 * through the supplied provider and pushes the result to the MediaControlCenter. A null state is
 * mapped as STATE_NONE and also triggers the error callback.
 */
package com.amazon.wellness.connectivity.mediaControl

import android.media.session.MediaController
import android.media.session.PlaybackState

import com.amazon.alexa.accessory.protocol.Media.PlayStatus
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private const val LOG_TAG_SCOPE_PREFIX = "MediaControllerCallback"

class MediaControllerCallback(
    coreLogger: Logger,
    private val getMediaPlayStatusProvider: (Int) -> PlayStatus,
    private val mediaControlCenter: MediaControlCenter,
    private val mediaErrorEventProvider: () -> Unit
) : MediaController.Callback() {

    private val logger = ScopedLogger(coreLogger, MEDIA_CONTROL_LOG_TAG, LOG_TAG_SCOPE_PREFIX)

    /**
     * Returns quickly because the mapping and the update run in GlobalScope, not on the caller's
     * thread.
     */
    override fun onPlaybackStateChanged(state: PlaybackState?) {
        logger.info("Media control center get playback status change to $state from system")
        super.onPlaybackStateChanged(state)

        // Update the playback state off the calling thread
        GlobalScope.launch {
            // Exceptions are caught and logged here so that a failed update does not escape the
            // coroutine.
            try {
                state?.also { playbackState ->
                    val mediaPlayStatus = getMediaPlayStatusProvider(playbackState.state)
                    mediaControlCenter.updatePlaybackState(mediaPlayStatus)
                } ?: run {
                    logger.info("There is no valid playback state")
                    val mediaPlayStatus =
                        getMediaPlayStatusProvider(PlaybackState.STATE_NONE)
                    mediaControlCenter.updatePlaybackState(mediaPlayStatus)
                    // The error callback runs only after the NONE status has been pushed.
                    mediaErrorEventProvider.invoke()
                }
            } catch (error: Exception) {
                logger.error("Error while updating playback state", error)
            }
        }
    }
}
