package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import java.util.Date

/**
 * Creates the ObjectMapper used by the client, with the custom Date
 * deserializer registered and unknown properties ignored.
 */
internal fun createClientObjectMapper(): ObjectMapper {
    // The module must be registered before any reads, since a Date field would otherwise take the
    // default path instead of the seconds deserializer.
    val simpleModule = SimpleModule()
    // Add the deserializers for all required custom objects
    simpleModule.addDeserializer(
        Date::class.java,
        DeviceInformationClientDateDeserializer()
    )
    return ObjectMapper().apply {
        this.registerModule(simpleModule)
        // Fields in the response that the models don't declare are skipped rather than failing the
        // whole read.
        this.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    }
}
