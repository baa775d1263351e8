/*
 * Chains transformers in list order, passing each one's output node to the next. An empty list
 * returns the starting node unchanged.
 */
package com.amazon.wellness.platform.featuregating

import com.fasterxml.jackson.databind.JsonNode

class AggregateFeatureRequestTransformer(val contents: List<FeatureRequestTransformer>) : FeatureRequestTransformer {
    override suspend fun transform(startingNode: JsonNode): JsonNode {
        var currentNode = startingNode
        for (transformer in contents) {
            currentNode = transformer.transform(currentNode)
        }

        return currentNode
    }
}
