package com.amazon.wellness.platform.featuregating

import com.facebook.react.bridge.ReadableMap

/**
 * A base class that represents an exception that should be sent up to RN.
 */
sealed class FeatureGatingNativeModuleException(
    message: String,
    cause: Throwable?
) :
    Throwable(message, cause) {
    /**
     * These nested classes extend Exception, not the sealed parent, so they are not subtypes of
     * FeatureGatingNativeModuleException.
     */
    class MissingFeaturesException(features: ReadableMap) :
        Exception("Request should be a dictionary with a features key containing array of input features.\"\n                     Input Request $features\")\n            ".trimIndent())

    class InvalidFeatureDataException(message: String) :
        Exception(message)

    class InvalidReactArgumentsException(message: String) :
        Exception(message)

}
