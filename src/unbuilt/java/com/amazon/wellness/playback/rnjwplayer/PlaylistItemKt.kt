/*
 * Converts playlists between React Native bridge arrays and maps, PlaylistItem values and JW
 * Player items. Reading follows ReadableArray, then toMapList, then toPlaylistItem for each map.
 * The getXOrNull helpers turn absent keys into null. Writing goes back through
 * PlaylistItem.toJavaOnlyMap. Small helpers build placeholder playlists for tests.
 */
@file:JvmName("PlaylistItemKt")

package com.amazon.wellness.playback.rnjwplayer

import com.facebook.react.bridge.Dynamic
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

fun createTestPlaylistAsReadableArray(playlistItems : List<PlaylistItem>): ReadableArray {
    return JavaOnlyArray.from(playlistItems.map{ it.toJavaOnlyMap() })
}

/**
 * Every item has all fields null and autostart false. A size of zero or less gives an empty list.
 */
fun createTestPlaylist(size: Int): List<PlaylistItem> {
    return (0 until size).map { PlaylistItem() }
}

fun List<PlaylistItem>.toJWPlaylist(): List<com.longtailvideo.jwplayer.media.playlists.PlaylistItem> {
    return this.map{ it.toJWPlaylistItem() }
}

fun ReadableArray.toDynamicList(): List<Dynamic> {
    return (0 until this.size()).map { this.getDynamic(it) }
}

fun ReadableArray.toMapList(): List<ReadableMap?> {
    return (0 until this.size()).map { this.getMap(it) }
}

/**
 * Null entries in the array are skipped, so the result can be shorter than the array.
 */
fun ReadableArray.toPlaylist(): List<PlaylistItem> {
    return this.toMapList().mapNotNull{ it?.toPlaylistItem() }
}

fun ReadableMap.getStringOrNull(key: String): String? {
    return if(this.hasKey(key)) { this.getString(key) } else { null }
}

/**
 * This helper also checks isNull, unlike the string and array helpers, because getDouble returns a
 * primitive and cannot represent a null value.
 */
fun ReadableMap.getDoubleOrNull(key: String): Double? {
    return if(this.hasKey(key) && !this.isNull(key)) { this.getDouble(key) } else { null }
}

fun ReadableMap.getArrayOrNull(key: String): ReadableArray? {
    return if(this.hasKey(key)) { this.getArray(key) } else { null }
}

fun ReadableMap.toPlaylistItem(): PlaylistItem {
    val file = this.getStringOrNull("file")
    val title = this.getStringOrNull("title")
    val desc = this.getStringOrNull("desc")
    val image = this.getStringOrNull("image")
    val mediaId = this.getStringOrNull("mediaId")
    val startTime = this.getDoubleOrNull("startTime")
    val tracks = this.getArrayOrNull("tracks")
        ?.toMapList()
        ?.mapNotNull { t -> t?.toPlaylistItemTrack() }
    val playerStyle = this.getStringOrNull("playerStyle")
    // A missing nextUpOffset becomes -10 instead of null. So items read from a map always carry an
    // offset, while a default-constructed PlaylistItem has none.
    val nextUpOffset = if(this.hasKey("nextUpOffset")) { this.getInt("nextUpOffset") } else { -10 }
    val autostart = if(this.hasKey("autostart")) { this.getBoolean("autostart") } else { false }
    return PlaylistItem(
        file,
        title,
        desc,
        image,
        mediaId,
        startTime,
        tracks,
        playerStyle,
        nextUpOffset,
        autostart
    )
}

fun ReadableMap.toPlaylistItemTrack(): PlaylistItemTrack {
    val file = this.getStringOrNull("file")
    val label = this.getStringOrNull("label")
    return PlaylistItemTrack(
        file,
        label
    )
}

// null values are left out of the resulting map
internal fun List<Pair<String, Any?>>.toJavaOnlyMap(): JavaOnlyMap {
    // The pairs are flattened into alternating key and value arguments for JavaOnlyMap.of. For
    // example, [("a", 1), ("b", null)] becomes ["a", 1], which gives a one-entry map.
    return JavaOnlyMap.of( *(this
        .filter { it.second != null}
        .flatMap { listOf(it.first, it.second) }
        .toTypedArray()))
}
