package com.amazon.wellness.jack.react

/**
 * Marker for data classes that can be passed between native modules and react code.
 */
interface ReactMapSerializable
