/*
 * Result of a chunk merge, read by Gson from key and size.
 */
package com.amazon.wellness.jack.react.data

import com.google.gson.annotations.SerializedName

data class ChunkMergerResponse(
    @SerializedName("key") val key: String,
    @SerializedName("size") val size: Int
)
