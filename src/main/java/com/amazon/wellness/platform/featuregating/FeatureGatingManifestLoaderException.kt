/*
 * Declares a sealed error type for manifest loading, with one case for missing features that
 * carries an optional status code.
 */
package com.amazon.wellness.platform.featuregating

sealed class FeatureGatingManifestLoaderException(message: String? = null, cause: Throwable? = null) :
    Exception(message, cause) {
    class MissingFeaturesError(message: String?, val statusCode: Int? = null) :
        FeatureGatingManifestLoaderException(message)
}
