/*
 * Describes merging chunk sources into one destination; toString renders it as Gson JSON, with the
 * chunks listed under chunksSource.
 */
package com.amazon.wellness.jack.react.data

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ChunkMergerRequest(
    @SerializedName("destination") val destination: String,
    @SerializedName("chunksSource") val chunks: List<String>
) {
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
