/*
 * Holds a device serial number and type, and reads and writes them as JSON with a shared mapper;
 * both fields default to null.
 */
package com.amazon.wellness.connectivity

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.readValue

data class LiveFitnessCapabilityInvalidated(
        val deviceSerialNumber: String?=null,
        val deviceType: String?=null
) {

    companion object {
        /**
         * Returns the type as nullable, while the converter's deserialize declares it non-null.
         */
        fun fromJson(json: String): LiveFitnessCapabilityInvalidated? = mapper.readValue(json, object: TypeReference<LiveFitnessCapabilityInvalidated>() {})
    }

    fun toJson(): String = mapper.writeValueAsString(this)
}
