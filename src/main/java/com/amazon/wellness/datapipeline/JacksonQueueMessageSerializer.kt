package com.amazon.wellness.datapipeline

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

/**
 * Represents a Serializer for a QueueMessageContainer using Jackson ObjectMapper
 * @param typeReference a TypeReference for the QueueMessageContainer to serialize/deserialize
 */
class JacksonQueueMessageSerializer<T>(private val typeReference: TypeReference<QueueMessageContainer<T>>) :
    Serializer<QueueMessageContainer<T>> {

    /**
     * One mapper per serializer instance, with the Kotlin module registered so data classes and
     * default arguments can be read.
     */
    private val mapper = jacksonObjectMapper()

    /**
     * Serialize the message into a string representation using Jackson
     */
    override fun serialize(message: QueueMessageContainer<T>): String {
        // The non-null assertion turns a null result into a NullPointerException rather than
        // returning null to callers.
        val serialized: String = mapper.writeValueAsString(message)!!
        return serialized
    }

    /**
     * Deserialize the given String back into the QueueMessageContainer using Jackson ObjectMapper
     */
    override fun deserialize(serializedMessage: String): QueueMessageContainer<T> {
        // The stored TypeReference keeps the generic T, so the payload is rebuilt as T rather than
        // as untyped maps. Malformed input makes Jackson throw instead of returning null.
        return mapper.readValue(serializedMessage, typeReference)
    }
}
