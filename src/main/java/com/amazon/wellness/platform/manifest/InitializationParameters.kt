/*
 * Bundles an Android context, a factory for fresh main-Activity intents and a feature request
 * transformer: the values a Manifest's initialize hook receives.
 */
package com.amazon.wellness.platform.manifest

import android.content.Context
import android.content.Intent
import com.amazon.wellness.platform.featuregating.AggregateFeatureRequestTransformer
import com.amazon.wellness.platform.featuregating.FeatureRequestTransformer

/**
 * The transformer defaults to an aggregate of an empty list.
 */
data class InitializationParameters(
    val context: Context,

    /**
     * Creates a new Intent for the app's main Activity.
     */
    val mainActivityIntentFactory: () -> Intent,

    val featureRequestTransformer: FeatureRequestTransformer = AggregateFeatureRequestTransformer(emptyList())
)
