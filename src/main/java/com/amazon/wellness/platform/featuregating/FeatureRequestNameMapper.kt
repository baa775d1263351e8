package com.amazon.wellness.platform.featuregating

import java.util.function.Function

/**
 * Maps a feature treatment request to its name.
 */
internal object FeatureRequestNameMapper :
    Function<FeatureTreatmentRequest, String> {
    /**
     * Lets request streams be keyed or compared by name.
     */
    override fun apply(x: FeatureTreatmentRequest) = x.name
}
