package com.amazon.wellness.connectivity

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
 * Shared mapper for every connectivity message; each enum below gets a custom serializer and
 * deserializer so it reads and writes its value field rather than its constant name.
 */
val mapper = jacksonObjectMapper().apply {
	this.propertyNamingStrategy = PropertyNamingStrategy.LOWER_CAMEL_CASE
	// Null properties are left out of the output, so a message with no serial number writes "{}"
	// for that field's absence.
	this.setSerializationInclusion(JsonInclude.Include.NON_NULL)

	this.convert(
		DeviceCapability::class,
		{ DeviceCapability.fromValue(it.asText()) },
		{ """"${it.value}"""" } // Adds quotes around the enum value so it is written as a JSON string
	)
	this.convert(
		DeviceChangeEventName::class,
		{ DeviceChangeEventName.fromValue(it.asText()) },
		{ """"${it.value}"""" } // Adds quotes around the enum value so it is written as a JSON string
	)
	this.convert(
		SyncDataBlockDurabilityStatus::class,
		{ SyncDataBlockDurabilityStatus.fromValue(it.asText()) },
		{ """"${it.value}"""" } // Adds quotes around the enum value so it is written as a JSON string
	)
	this.convert(
		SyncStatus::class,
		{ SyncStatus.fromValue(it.asText()) },
		{ """"${it.value}"""" } // Adds quotes around the enum value so it is written as a JSON string
	)
}

/**
 * Registers a one-type module; registering again for the same class replaces the earlier pair. The
 * isUnion flag is never read.
 */
private fun <T : Any> ObjectMapper.convert(
	kClass: KClass<T>,
	fromJson: (JsonNode) -> T,
	toJson: (T) -> String,
	isUnion: Boolean = false
): ObjectMapper {
	val module = SimpleModule()

	module.addSerializer(kClass.java, object : StdSerializer<T>(kClass.java) {
		override fun serialize(value: T, gen: JsonGenerator, provider: SerializerProvider) {
			// Raw output is written verbatim, so toJson must return valid JSON itself, including
			// quotes for strings.
			gen.writeRawValue(toJson(value))
		}
	})

	module.addDeserializer(kClass.java, object : StdDeserializer<T>(kClass.java) {
		override fun deserialize(p: JsonParser, ctxt: DeserializationContext): T {
			// Reads the whole subtree first, so fromJson sees any JSON shape, not just a text
			// token.
			val node = p.readValueAsTree<JsonNode>()
			return fromJson(node)
		}
	})

	this.registerModule(module)
	return this
}
