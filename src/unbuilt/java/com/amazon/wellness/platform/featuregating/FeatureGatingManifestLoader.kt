/*
 * Reads every file in the APK's features asset directory, parses each as JSON into a feature list
 * keyed by domain, and caches the map. getRegisteredFeatures reads a lazy property whose
 * initializer runs loadRegisteredFeatures once, which calls getTypedFeatures per file.
 */
package com.amazon.wellness.platform.featuregating

import android.content.Context
import com.amazon.wellness.features.types.axleplatformfeatures.AxlePlatformFeatures
import com.amazon.wellness.features.types.axleplatformfeatures.Feature
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.File

private const val TAG = "FeatureGatingManifestLoader"

/**
 * A class that loads the per-domain feature lists from an Assets directory that
 * is part of service's APK, along with the domain name into a data structure.
 */
class FeatureGatingManifestLoader
constructor(
    private val context: Context,
    private val metrics: ServiceMetrics = context.createServiceMetrics(TAG)
) {
    // Features are read from the assets on first access and cached afterwards.
    private val masterDefaultConfiguration by lazy { loadRegisteredFeatures() }

    // The first call does the asset reads on the calling thread; if parsing throws, the lazy value
    // stays unset and the next call tries the whole load again.
    suspend fun getRegisteredFeatures(): Map<String, List<Feature>> {
        return masterDefaultConfiguration
    }

    private fun loadRegisteredFeatures() = metrics.decorate("loadRegisteredFeatures") {
        val domainsFeatureTreatments = mutableMapOf<String, List<Feature>>()
        (context.assets.list(featuresManifestPath) ?: arrayOf()).forEach { fileName ->
            val domain = File(fileName).nameWithoutExtension
            AxleLog.debug(TAG, "Found features for: $domain")
            // The domain key is the file name minus its extension, so sleep.json becomes sleep;
            // two files sharing a base name overwrite each other, the later in listing order
            // winning.
            context.assets.open("${featuresManifestPath}/$fileName").bufferedReader().use {
                domainsFeatureTreatments[domain] = getTypedFeatures(it.readText())
            }
        }
        domainsFeatureTreatments
    }

    // Each call builds a fresh object mapper and keeps only the features list of the parsed
    // document.
    @Throws(JsonProcessingException::class)
    fun getTypedFeatures(value: String): List<Feature> {
        return jacksonObjectMapper().readValue(value, AxlePlatformFeatures::class.java).features
    }

    companion object {
        private const val featuresManifestPath = "features"
    }
}
