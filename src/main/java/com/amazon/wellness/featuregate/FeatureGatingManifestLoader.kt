package com.amazon.wellness.featuregate

import android.content.Context
import com.amazon.wellness.features.types.axleplatformfeatures.AxlePlatformFeatures
import com.amazon.wellness.features.types.axleplatformfeatures.Feature
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.io.File

private const val TAG: String = "FeatureGatingManifestLoader"

/**
 * Search for Android assets describing expected features and their treatments as defined by users of the
 * Feature Gating Service. Typically features are provided by product Android Apps that correspond
 * to the files located under the <strong>assets/features/</strong> directory.
 */
class FeatureGatingManifestLoader (
    private val context: Context,
    private val metrics: ServiceMetrics = createServiceMetrics(context, "FeatureGatingManifestLoader")
) {
    companion object {
        private const val featuresManifestPath: String = "features"
    }

    /**
     * Built once on first access and cached for the life of this loader, so assets added later are
     * not seen and a failure on first load surfaces to that caller.
     */
    private val masterDefaultConfiguration: Map<String, List<Feature>> by lazy {
        loadRegisteredFeatures()
    }

    /**
     * Never returns null in practice; the nullable type only widens the lazily loaded map.
     */
    suspend fun getRegisteredFeatures(): Map<String, List<Feature>>? = masterDefaultConfiguration

    /**
     * Load the feature manifest files based on the application or components
     * as defined by the Android assets directory. Contained within each JSON file will be a list of
     * features and their expected treatments.
     */
    private fun loadRegisteredFeatures(): Map<String, List<Feature>> =
        metrics.decorate("loadRegisteredFeatures") {
            mutableMapOf<String, List<Feature>>().apply {
                // A missing or empty features directory yields an empty map rather than an error.
                context.assets.list(featuresManifestPath)?.forEach {
                    // Keys the map by file name without extension, so two files differing only by
                    // extension overwrite each other and the last listed wins.
                    val appName = File(it).nameWithoutExtension
                    AxleLog.debug(TAG, "Found features for: $appName")

                    // The reader is closed by use even when parsing throws, and a parse failure
                    // aborts the whole load.
                    context.assets.open("$featuresManifestPath/$it").bufferedReader().use {
                        this[appName] = getTypedFeatures(it.readText())
                    }
                }
            }
        }

    /**
     * A new mapper is created per call; malformed JSON propagates as JsonProcessingException.
     */
    @Throws(JsonProcessingException::class)
    fun getTypedFeatures(json: String): List<Feature> = jacksonObjectMapper()
        .readValue(json, AxlePlatformFeatures::class.java).features.orEmpty().filterNotNull()
}
