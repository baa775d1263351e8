/*
 * Builds a FeatureTreatmentRequest from a map entry by using only the entry's key as the name; the
 * entry's value is ignored.
 */
package com.amazon.wellness.platform.featuregating

import java.util.function.Function

/**
 * Feature treatment request mapper for batch API
 */
internal object BatchRequestMapper : Function<Map.Entry<String, String>, FeatureTreatmentRequest> {
    override fun apply(namespaceKeyEntry: Map.Entry<String, String>): FeatureTreatmentRequest {
        return FeatureTreatmentRequest(name = namespaceKeyEntry.key)
    }
}
