package com.amazon.wellness.featuregate

import com.facebook.react.bridge.ReadableMap

/**
 * Custom exceptions thrown by the feature gating platform when attempting to call
 * [FeatureGatingService] from a ReactNative Context.
 */
sealed class FeatureGatingNativeModuleException :
    Exception {
    constructor(message: String?, cause: Throwable?) : super(message, cause) {}

    /**
     * The map is rendered into the message so the rejected request can be inspected in logs.
     */
    class MissingFeaturesException(features: ReadableMap) :
        FeatureGatingNativeModuleException(
            """Request should be a dictionary with a features key containing array of input features."
                     Input Request $features")
            """.trimIndent(),
            null
        )

    class InvalidFeatureDataException(message: String) : FeatureGatingNativeModuleException(message, null)

    class InvalidReactArgumentsException(message: String) : FeatureGatingNativeModuleException(message, null)
}
