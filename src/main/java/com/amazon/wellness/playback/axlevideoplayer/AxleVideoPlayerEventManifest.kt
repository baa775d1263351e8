/*
 * Defines a closed set of video player event types, each an EventManifest, so code that receives
 * them can match on them exhaustively with when. Events that carry data are data classes with
 * value equality, and events without data are singleton objects shared by every use.
 */
package com.amazon.wellness.playback.axlevideoplayer

import com.amazon.wellness.playback.utils.EventManifest
import java.time.Duration

sealed class AxleVideoPlayerEventManifest: EventManifest {
    data class Ready(
        val setupTime: Duration
    ): AxleVideoPlayerEventManifest()

    data class FirstFrame(
        val loadTime: Duration
    ): AxleVideoPlayerEventManifest()

    /**
     * Seek carries both the start and target positions, while Seeked below carries only the
     * target.
     */
    data class Seek(
        val fromPosition: Duration,
        val toPosition: Duration
    ) : AxleVideoPlayerEventManifest()

    data class Seeked(
        val toPosition: Duration
    ) : AxleVideoPlayerEventManifest()

    data class Buffer(
        val bufferReason: AxleVideoPlayerBufferReason
    ): AxleVideoPlayerEventManifest()

    object Idle: AxleVideoPlayerEventManifest()

    data class Time(
        val position: Duration,
        val duration: Duration
    ): AxleVideoPlayerEventManifest()

    object Pause: AxleVideoPlayerEventManifest()

    data class PlaylistItem(
        val playlistItem: AxleVideoPlayerPlaylistItem,
        val index: Int
    ): AxleVideoPlayerEventManifest()

    object Play: AxleVideoPlayerEventManifest()

    object Complete: AxleVideoPlayerEventManifest()

    object PlaylistComplete: AxleVideoPlayerEventManifest()

    object BeforePlay: AxleVideoPlayerEventManifest()

    object BeforeComplete: AxleVideoPlayerEventManifest()

    object CaptionsChanged: AxleVideoPlayerEventManifest()

    object CaptionsList: AxleVideoPlayerEventManifest()

    data class ControlBarVisibility(
        val controlsVisible: Boolean
    ): AxleVideoPlayerEventManifest()

    object FullscreenEnter: AxleVideoPlayerEventManifest()

    object FullscreenExit: AxleVideoPlayerEventManifest()

    /**
     * Has the same fields as Error but is a separate type, so a when branch for Error does not
     * match it.
     */
    data class SetupError(
        val message: String,
        val code: Int
    ): AxleVideoPlayerEventManifest()

    data class Error(
        val message: String,
        val code: Int
    ): AxleVideoPlayerEventManifest()

    /**
     * Unlike SetupError and Error, Warning carries a message but no numeric code.
     */
    data class Warning(
        val message: String
    ): AxleVideoPlayerEventManifest()
}
