/*
 * Serializes the chunk count and video duration with Gson into UTF-8 JSON bytes, using the field
 * names "chunks" and "videoDuration".
 */
package com.amazon.wellness.jack.communication

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.nio.charset.StandardCharsets

data class StreamEndStatistics(
    @SerializedName("chunks") val chunks : Int,
    @SerializedName("videoDuration") val videoDuration : Double)
{
    override fun toString(): String {
        return Gson().toJson(this)
    }

    fun toByteArray(): ByteArray{
        return this.toString().toByteArray(StandardCharsets.UTF_8)
    }
}
