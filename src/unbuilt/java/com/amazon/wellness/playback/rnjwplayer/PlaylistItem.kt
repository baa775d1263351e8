/*
 * Describes one playlist entry in which every field is optional. It converts either to a React
 * Native JavaOnlyMap for the JS bridge or to a JW Player PlaylistItem for the native player.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.facebook.react.bridge.JavaOnlyMap

data class PlaylistItem(
    val file: String? = null,
    val title: String? = null,
    val desc: String? = null,
    val image: String? = null,
    val mediaId: String? = null,
    val startTime: Double? = null,
    val tracks: List<PlaylistItemTrack>? = null,
    val playerStyle: String? = null,
    val nextUpOffset: Int? = null,
    val autostart: Boolean = false
) {
    /**
     * Null fields are dropped by the shared List<Pair>.toJavaOnlyMap helper, so the map holds only
     * the keys that were set. Each track becomes a nested map. autostart is non-null, so it is
     * always present.
     */
    fun toJavaOnlyMap(): JavaOnlyMap {
        return listOf(
            Pair("file", file),
            Pair("title", title),
            Pair("desc", desc),
            Pair("image", image),
            Pair("mediaId", mediaId),
            Pair("startTime", startTime),
            Pair("tracks", tracks?.map { it.toJavaOnlyMap() }),
            Pair("playerStyle", playerStyle),
            Pair("nextUpOffset", nextUpOffset),
            Pair("autostart", autostart)
        ).toJavaOnlyMap()
    }

    /**
     * Only title, desc, file, image, mediaId and startTime are passed on. tracks, playerStyle,
     * nextUpOffset and autostart do not reach the JW item. A missing startTime becomes 0.0.
     */
    fun toJWPlaylistItem(): com.longtailvideo.jwplayer.media.playlists.PlaylistItem {
        return com.longtailvideo.jwplayer.media.playlists.PlaylistItem(
            title, desc, file, image,
            mediaId,
            // only the basic fields are mapped; the remaining ones stay empty
            emptyList(), emptyList(), emptyList(), mapOf(),
            null, null, null, startTime ?: 0.0,
            emptyList()
        )
    }
}
