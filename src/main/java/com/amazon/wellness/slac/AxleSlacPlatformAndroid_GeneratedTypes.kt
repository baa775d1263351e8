/*
 * Builds the single Jackson mapper shared by the converters and data classes in this package. It
 * reads and writes lower camel case names and drops null properties. For each of four enums it
 * registers a separate module, so that the enum is written as its value string and read back
 * through fromValue. Each module's serializer writes the text from its lambda as raw JSON. Each
 * deserializer reads the current value as a tree and passes that node to the matching lambda.
 */
package com.amazon.wellness.slac

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.PropertyNamingStrategy
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import kotlin.reflect.KClass

val mapper = jacksonObjectMapper().apply {
    propertyNamingStrategy = PropertyNamingStrategy.LOWER_CAMEL_CASE
    setSerializationInclusion(JsonInclude.Include.NON_NULL)

    convert(
        ActivityWorkoutSessionEventType::class,
        { ActivityWorkoutSessionEventType.fromValue(it.asText()) },
        { "\"${it.value}\"" })
    convert(
        ActivityWorkoutSessionCreationType::class,
        { ActivityWorkoutSessionCreationType.fromValue(it.asText()) },
        { "\"${it.value}\"" })
    convert(
        ActivityWorkoutSessionOrigin::class,
        { ActivityWorkoutSessionOrigin.fromValue(it.asText()) },
        { "\"${it.value}\"" })
    convert(
        ActivityLiveWorkoutSessionSubtype::class,
        { ActivityLiveWorkoutSessionSubtype.fromValue(it.asText()) },
        { "\"${it.value}\"" })
}

// Registers a module that maps the given class to and from raw JSON with the supplied functions.
private fun <T: Any> ObjectMapper.convert(
    kClass: KClass<*>,
    fromJson: (JsonNode) -> T,
    toJson: (T) -> String,
    isUnion: Boolean = false) = this.also {
    val module = SimpleModule().apply {
        @Suppress("UNCHECKED_CAST")
        val javaClass = kClass.java as Class<T>
        addSerializer(javaClass, object : StdSerializer<T>(javaClass) {
            override fun serialize(value: T, gen: JsonGenerator, provider: SerializerProvider) {
                // The text is written unescaped, so toJson must return valid JSON. The enum
                // lambdas add the quotes themselves, so Update becomes "Update".
                gen.writeRawValue(toJson(value))
            }
        })
        addDeserializer(javaClass, object : StdDeserializer<T>(javaClass) {
            override fun deserialize(p: JsonParser, ctxt: DeserializationContext) =
                fromJson(p.readValueAsTree())
        })
    }

    this.registerModule(module)
}
