package com.amazon.wellness.featuregate

import com.facebook.react.bridge.ReadableMap

/**
 * Custom exceptions thrown by the feature gating platform when attempting to call
 * [FeatureGatingService] from a ReactNative Context.
 */
sealed class FeatureGatingNativeModuleException :
    Throwable {
    /**
     * Subclasses extend Exception rather than this class, so this constructor is not reached by
     * them.
     */
    constructor(message: String?, cause: Throwable?) : super(message, cause) {}

    /**
     * The map is rendered into the message so the rejected request can be inspected in logs.
     */
    class MissingFeaturesException(features: ReadableMap) :
        Exception(
            """Request should be a dictionary with a features key containing array of input features."
                     Input Request $features")
            """.trimIndent()
        )

    class InvalidFeatureDataException(message: String) : Exception(message)

    class InvalidReactArgumentsException(message: String) : Exception(message)
}
