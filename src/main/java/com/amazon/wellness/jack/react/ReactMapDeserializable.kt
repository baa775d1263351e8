package com.amazon.wellness.jack.react

/** Marker for data classes that can be built from data passed by react code */
interface ReactMapDeserializable<T> {}
