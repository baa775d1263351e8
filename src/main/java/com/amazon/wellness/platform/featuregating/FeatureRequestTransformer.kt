/*
 * Declares a suspending step that maps one JSON node to another.
 */
package com.amazon.wellness.platform.featuregating

import com.fasterxml.jackson.databind.JsonNode

interface FeatureRequestTransformer {
    suspend fun transform(startingNode: JsonNode): JsonNode
}
