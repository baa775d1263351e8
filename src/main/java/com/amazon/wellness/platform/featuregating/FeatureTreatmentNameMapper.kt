/*
 * Returns a treatment request's name, giving a Function from request to feature name.
 */
package com.amazon.wellness.platform.featuregating

import java.util.function.Function

/**
 * Default feature name mapper
 */
internal object FeatureTreatmentNameMapper : Function<FeatureTreatmentRequest, String> {
    override fun apply(request: FeatureTreatmentRequest) = request.name
}
