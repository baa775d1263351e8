package com.amazon.wellness.jack.react

import com.facebook.react.bridge.ReadableMap

/** Marker for data classes that can be built from data passed by react code */
interface ReactMapDeserializable<T> {
    fun fromReact(map: ReadableMap): T
}
