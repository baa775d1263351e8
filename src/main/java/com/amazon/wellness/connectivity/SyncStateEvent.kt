/*
 * A sync status and a trace id that convert to and from JSON through the package-level mapper,
 * with fromJson on the companion for the reverse direction.
 */
package com.amazon.wellness.connectivity

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * The JSON key is traceId but the Kotlin property is traceID. Renaming either side changes the
 * wire format.
 */
data class SyncStateEvent(
    @JsonProperty(value = "status", required = true)
    val status: SyncStatus?,
    @JsonProperty(value = "traceId", required = true)
    val traceID: String?) {
    @Throws(JsonProcessingException::class)
    fun toJson(): String? {
        return mapper.writeValueAsString(this)
    }

    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): SyncStateEvent {
            return mapper.readValue(json, object : TypeReference<SyncStateEvent>() {})
        }
    }
}
