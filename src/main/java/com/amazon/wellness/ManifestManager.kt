/*
 * Gathers optional hooks from a list of manifests and runs each hook with shared parameters,
 * wrapping every call in a metric named after its manifest. Manifests without a given hook are
 * skipped. React Native packages are built synchronously, in list order. Initializers are each
 * launched as their own coroutine in the caller's scope, so they may run concurrently.
 */
package com.amazon.wellness

import android.content.Context
import android.content.Intent
import com.amazon.wellness.platform.featuregating.FeatureRequestTransformer
import com.amazon.wellness.platform.manifest.InitializationParameters
import com.amazon.wellness.platform.manifest.Manifest
import com.amazon.wellness.platform.manifest.ReactNativePackageParameters
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.facebook.react.ReactPackage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ManifestManager(
    private val context: Context,
    private val manifests: List<Manifest>,
) {
    private val metrics = createServiceMetrics(
        context,
        "ManifestManager",
        MetricOptions(true),
    )

    fun createReactNativePackage(): List<ReactPackage> {
        val parameters = ReactNativePackageParameters(context)

        // Pairing each hook with its manifest keeps the manifest's name available for the metric
        // label.
        return manifests.mapNotNull { manifest ->
            manifest.createReactNativePackage?.let { it to manifest }
        }
            .flatMap { (createReactNativePackage, manifest) ->
                metrics.decorate("${manifest.name}.createReactNativePackage") {
                    // The single-item list is what flatMap flattens into the combined package
                    // list.
                    listOf(
                        createReactNativePackage(parameters),
                    )
                }
            }
    }

    fun initialize(
        scope: CoroutineScope,
        featureRequestTransformer: FeatureRequestTransformer,
    ) {
        val parameters = InitializationParameters(
            context,
            { Intent(context, MainActivity::class.java) },
            featureRequestTransformer,
        )

        manifests.mapNotNull { manifest ->
            manifest.initialize?.let { it to manifest }
        }
            .forEach { (initialize, manifest) ->
                scope.launch {
                    metrics.decorate("${manifest.name}.initialize") {
                        // The same scope is passed on so initializers can start further work in
                        // it.
                        initialize(parameters, scope)
                    }
                }
            }
    }
}
