/*
 * Resolves a React Native promise with the value converted by objectMapper.serialize, packaged as
 * a plain (Promise, Any?) function.
 */
package com.amazon.wellness.connectivity.reactNative

import com.facebook.react.bridge.Promise
import com.fasterxml.jackson.databind.ObjectMapper

class SerializingResolver(private val objectMapper: ObjectMapper) : (Promise, Any?) -> Unit {
    override fun invoke(promise: Promise, value: Any?) {
        promise.resolve(objectMapper.serialize(value))
    }
}
