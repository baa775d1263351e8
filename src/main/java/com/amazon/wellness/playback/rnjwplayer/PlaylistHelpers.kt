/*
 * Turns a React Native array of JS objects into JW Player playlist items, and turns an item back
 * into a JSON string. Each array entry is read as a map. Its "file", "title", "image" and
 * "mediaId" strings are copied onto a PlaylistItem builder when present. mapNotNull then drops any
 * entry with no readable "file". A missing key is caught and treated as null, so it does not fail
 * the whole conversion.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.facebook.react.bridge.NoSuchKeyException
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.fasterxml.jackson.databind.ObjectMapper
import com.jwplayer.pub.api.media.playlists.PlaylistItem

/**
 * Converts JS playlist items into a valid jwplayer PlaylistItem list.
 */
internal fun ReadableArray.toJWPlaylist(): List<PlaylistItem> =
    this.toMapList()
        .mapNotNull { it.toJWPlaylistItem() }

/**
 * Only these four fields are written. A field that is null on the item stays in the map, so it
 * appears in the JSON rather than being omitted.
 */
internal fun PlaylistItem.toJsonString(): String = this.run {
    val mappedValues = mapOf(
        "file" to this.file,
        "title" to this.title,
        "image" to this.image,
        "mediaId" to this.mediaId,
    )
    ObjectMapper().writer().writeValueAsString(mappedValues)
}

/**
 * Indices run from 0 to size minus 1. An empty array gives an empty list, and so an empty
 * playlist.
 */
private fun ReadableArray.toMapList() =
    (0 until this.size()).map { this.getMap(it) }

private fun ReadableMap?.toJWPlaylistItem(): PlaylistItem? =
    PlaylistItem.Builder()
        .run {
            // If the map is null, or "file" is absent or null, the whole function returns null
            // before build(). That entry is then left out of the playlist.
            this@toJWPlaylistItem
                ?.getStringSafe("file")
                ?.let {
                    file(it) ?: return null
                } ?: return null
            this@toJWPlaylistItem
                ?.getStringSafe("title")
                ?.let { title(it) }
            this@toJWPlaylistItem
                ?.getStringSafe("image")
                ?.let { image(it) }
            this@toJWPlaylistItem
                ?.getStringSafe("mediaId")
                ?.let { mediaId(it) }
            build()
        }

/**
 * A NoSuchKeyException for an absent key becomes null, the same result as a null receiver.
 */
private fun ReadableMap?.getStringSafe(key: String): String? =
    try {
        this?.getString(key)
    } catch (ex: NoSuchKeyException) {
        null
    }
