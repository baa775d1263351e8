/*
 * Builds a shallow copy of an object node with one property added or replaced, leaving the source
 * node unchanged.
 */
package com.amazon.wellness.platform.util

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode

fun ObjectNode.copyWithAddedProperty(propertyName: String, propertyValue: JsonNode): ObjectNode {
    // Child nodes are shared with the source, not deep-copied.
    val copy = ObjectNode(JsonNodeFactory.instance)

    val it = fields()
    while (it.hasNext()) {
        val (key, value) = it.next()
        copy.replace(key, value)
    }

    // Set after the copy loop so an existing key is overwritten, e.g. {a:1} with a=2 gives {a:2}.
    copy.replace(propertyName, propertyValue)

    return copy
}
