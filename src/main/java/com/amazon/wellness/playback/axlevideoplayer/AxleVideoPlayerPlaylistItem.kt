package com.amazon.wellness.playback.axlevideoplayer

/**
 * Player-neutral view of a playlist entry; metadata holds only keys that had a value, so absent
 * keys mean unset.
 */
data class AxleVideoPlayerPlaylistItem(
    val file: String,
    val metadata: Map<String, String>, // Metadata tracked for the Playlist Item
)
