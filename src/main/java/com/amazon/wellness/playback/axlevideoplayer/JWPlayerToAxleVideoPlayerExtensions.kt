/*
 * Translates JW Player enums and playlist items into this package's own types, for use by
 * JWAxleVideoPlayer when it forwards events and answers state queries. The enum mappings are whens
 * with no else branch, so every JW constant must have exactly one counterpart, and UNAVAILABLE is
 * never produced here.
 */
package com.amazon.wellness.playback.axlevideoplayer

import com.jwplayer.pub.api.PlayerState
import com.jwplayer.pub.api.events.BufferReason
import com.jwplayer.pub.api.media.playlists.PlaylistItem

fun BufferReason.toAxleVideoPlayerBufferReason(): AxleVideoPlayerBufferReason =
    when (this) {
        BufferReason.COMPLETE -> AxleVideoPlayerBufferReason.COMPLETE
        BufferReason.STALLED -> AxleVideoPlayerBufferReason.STALLED
        BufferReason.LOADING -> AxleVideoPlayerBufferReason.LOADING
        BufferReason.ERROR -> AxleVideoPlayerBufferReason.ERROR
    }

fun PlayerState.toAxleVideoPlayerState(): AxleVideoPlayerState =
    when (this) {
        PlayerState.IDLE -> AxleVideoPlayerState.IDLE
        PlayerState.BUFFERING -> AxleVideoPlayerState.BUFFERING
        PlayerState.PLAYING -> AxleVideoPlayerState.PLAYING
        PlayerState.PAUSED -> AxleVideoPlayerState.PAUSED
        PlayerState.COMPLETE -> AxleVideoPlayerState.COMPLETE
        PlayerState.ERROR -> AxleVideoPlayerState.ERROR
    }

/**
 * Only non-null title, image and mediaId values are copied, under those key names. An item with a
 * title and a mediaId but no image yields a two-entry map, and file passes through as is.
 */
fun PlaylistItem.toAxleVideoPlayerPlaylistItem(): AxleVideoPlayerPlaylistItem {
    val file = this.file
    val metadata: MutableMap<String, String> = mutableMapOf()

    this.title?.let { metadata["title"] = it }
    this.image?.let { metadata["image"] = it}
    this.mediaId?.let { metadata["mediaId"] = it }

    return AxleVideoPlayerPlaylistItem(
        file = file,
        metadata = metadata
    )
}
