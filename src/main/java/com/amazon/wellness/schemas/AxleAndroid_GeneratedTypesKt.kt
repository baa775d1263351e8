/*
 * Builds one shared Jackson ObjectMapper for these schema types: it names properties in lower
 * camel case, leaves out null fields, and installs a custom converter for each listed enum-like
 * type. On write, each converter emits the type's value as a quoted JSON string. On read, it
 * passes the node's text to the type's fromValue. The private convert extension wraps each pair of
 * lambdas in a StdSerializer and a StdDeserializer and registers them in a new SimpleModule, one
 * module per type.
 */
package com.amazon.wellness.schemas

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

/**
 * Created once at top level, so every caller shares the same naming, inclusion and converter
 * settings.
 */
val mapper: ObjectMapper = jacksonObjectMapper().apply {
    propertyNamingStrategy = PropertyNamingStrategy.LOWER_CAMEL_CASE
    // With NON_NULL, a property whose value is null is left out of the output entirely instead of
    // being written as null.
    setSerializationInclusion(JsonInclude.Include.NON_NULL)
    // The quotes are added by hand because writeRawValue copies the string unchanged. For example,
    // a value of abc is written as "abc", and reading "abc" back calls fromValue with abc.
    convert(k = DeviceChangeEventName::class, fromJson = { DeviceChangeEventName.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = NotificationScheduleStatus::class, fromJson = { NotificationScheduleStatus.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = NotificationSource::class, fromJson = { NotificationSource.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = PushEndpointIDType::class, fromJson = { PushEndpointIDType.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = PushApplication::class, fromJson = { PushApplication.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = PushChannel::class, fromJson = { PushChannel.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = PushDevicePlatformDescription::class, fromJson = { PushDevicePlatformDescription.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = PushSoftwarePlatform::class, fromJson = { PushSoftwarePlatform.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = NotificationSetting::class, fromJson = { NotificationSetting.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = NotificationPresentationType::class, fromJson = { NotificationPresentationType.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = NotificationDomain::class, fromJson = { NotificationDomain.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = NotificationScheduleRepetition::class, fromJson = { NotificationScheduleRepetition.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
    convert(k = NotificationTimeType::class, fromJson = { NotificationTimeType.fromValue(it.asText()) }, toJson = { "\"${it.value}\"" })
}

// Registers a serializer/deserializer pair that maps the given type to and from raw JSON
@Suppress("UNCHECKED_CAST")
private inline fun <reified T: Any>ObjectMapper.convert(k: KClass<*>, crossinline fromJson: (JsonNode) -> T, crossinline toJson: (T) -> String, isUnion: Boolean = false) =
    registerModule(SimpleModule().apply {
        // The casts are unchecked, which is why the warning is suppressed. They hold only if k is
        // the same class that the fromJson and toJson lambdas work with.
        addSerializer(k.java as Class<T>, object: StdSerializer<T>(k.java as Class<T>) {
            override fun serialize(value: T, gen: JsonGenerator, provider: SerializerProvider) {
                // The string is written as is, with no escaping or check that it is valid JSON.
                gen.writeRawValue(toJson(value))
            }
        })

        addDeserializer(k.java as Class<T>, object: StdDeserializer<T>(k.java as Class<T>) {
            override fun deserialize(p: JsonParser, ctxt: DeserializationContext): T {
                // Reads the whole current value as a tree, so fromJson receives the complete node,
                // such as a TextNode for a JSON string.
                val node: JsonNode = p.readValueAsTree()
                return fromJson(node)
            }
        })
    })
