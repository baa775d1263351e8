/*
 * Turns DCM metric data points into Minerva MetricEvents, using a mapping read from a bundled JSON
 * asset. Each instance starts an asynchronous load on a shared single-thread dispatcher. The
 * companion parses the asset and keeps the result in a static field that later loads return.
 * createMinervaMetricFromDcmMetric waits for that load, finds the service and method entries, and
 * copies only the numeric data points whose names the mapping lists as double keys.
 */
package com.amazon.wellness.platform.minerva

import android.content.Context

import com.amazon.client.metrics.thirdparty.DataPoint
import com.amazon.minerva.client.thirdparty.api.MetricEvent
import com.amazon.wellness.platform.logging.AxleLog

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.newSingleThreadContext

import org.json.JSONObject

private const val TAG = "DcmToMinervaMapping"

/**
 * Every load started by the constructor default runs on this one thread, so loads from several
 * instances run one after another and any load after a successful one returns the cached mapping.
 */
@OptIn(ExperimentalCoroutinesApi::class, DelicateCoroutinesApi::class)
val dcmToMinervaContext: ExecutorCoroutineDispatcher = newSingleThreadContext("dcmToMinervaContext")

/**
 * The mapping is held as a Deferred so construction never waits for the asset to be read; a caller
 * may pass its own Deferred instead of the default load.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class DcmToMinervaMapping constructor(
    private val context: Context,
    private val mapFromConfigFile: Deferred<DcmToMinervaMap> =
        GlobalScope.async(dcmToMinervaContext) {
            // If the load throws, the exception is kept in the Deferred and surfaces on await in
            // createMinervaMetricFromDcmMetric, not at construction.
            loadDcmToMinervaMapping(context)
        }
) {

    companion object {
        /**
         * Written only after a whole parse succeeds; it stays null after a failed read, so the
         * next load tries the asset again.
         */
        private var staticDcmToMinervaMapping: DcmToMinervaMap? = null

        /**
         * The default argument is read on each call, so passing null forces a fresh parse even
         * when a mapping is cached.
         */
        internal fun loadDcmToMinervaMapping(
            context: Context,
            cachedMapping: DcmToMinervaMap? = staticDcmToMinervaMapping
        ): DcmToMinervaMap {
            cachedMapping?.let { return it }

            try {
                AxleLog.info(TAG, "Reading dcm_to_minerva_mapping_config.json")

                // Expected shape: each top-level key is a service name holding a string
                // minervaMetricGroupId and a metrics object, whose keys are method names each
                // holding a minervaSchemaId string and a doubleKeys string array.
                val configStream = context.assets.open("dcm_to_minerva_mapping_config.json")
                val configJsonString = configStream.bufferedReader().use {it.readText()}

                val serviceNameMap = mutableMapOf<String, ServiceNameData>()
                val jsonObject = JSONObject(configJsonString)

                for (serviceNameKey in jsonObject.keys()) {
                    try {
                        val serviceObject = jsonObject.getJSONObject(serviceNameKey)
                        val minervaMetricGroupId = serviceObject.getString("minervaMetricGroupId")
                        val metricObject = serviceObject.getJSONObject("metrics")
                        val metricObjectMap = mutableMapOf<String, MetricsData>()

                        for (metricKey in metricObject.keys()) {
                            // A method entry missing minervaSchemaId or doubleKeys is logged and
                            // left out, while the rest of its service is still kept.
                            try {
                                val metricsObject = metricObject.getJSONObject(metricKey)
                                val minervaSchemaId = metricsObject.getString("minervaSchemaId")
                                val doubleKeysArray = metricsObject.getJSONArray("doubleKeys")

                                metricObjectMap[metricKey] = MetricsData(
                                    minervaSchemaId,
                                    doubleKeysArray.let {jsonArray -> List(jsonArray.length()) {jsonArray.getString(it)}}
                                )
                            } catch (ex: Exception) {
                               AxleLog.error(TAG, "Error parsing DCM to Minerva mapping for $metricKey in service $serviceNameKey")
                            }
                        }
                        // The service is stored even when every method entry failed, leaving an
                        // empty metrics map, whereas a missing group id or metrics object skips
                        // the whole service.
                        serviceNameMap[serviceNameKey] = ServiceNameData(minervaMetricGroupId, metricObjectMap)
                    } catch (ex: Exception) {
                        // A malformed service entry is logged and skipped
                        AxleLog.error(TAG, "Error parsing DCM to Minerva mapping for serviceName: $serviceNameKey")
                    }
                }
                val dcmToMinervaMap = DcmToMinervaMap(serviceNameMap)
                staticDcmToMinervaMapping = dcmToMinervaMap
                AxleLog.debug(TAG, "Merged Minerva mapping config cached: $staticDcmToMinervaMapping")

                return dcmToMinervaMap
            } catch (ex: Exception) {
                AxleLog.error(TAG, "Error occurred attempting to read dcm_to_minerva_mapping_config.json")
                // Only failures to open, read or parse the top-level asset reach here; rethrowing
                // leaves the cache null and fails the Deferred.
                throw ex
            }
        }
    }

    // Example: if doubleKeys are latency and count and the data points are latency="12.5",
    // count="abc" and other="3", only latency=12.5 is added, one point is counted, and an event
    // with the service and method names is returned.
    @Throws(InterruptedException::class)
    fun createMinervaMetricFromDcmMetric(
        serviceName: String,
        methodName: String,
        dcmDataPointList: List<DataPoint>
    ): MetricEvent? {

        // Blocks the calling thread until the load finishes; a failed load rethrows its exception
        // here on every call.
        val metricsMapping = runBlocking { mapFromConfigFile.await() }.serviceNames

        // An unknown service name returns null without logging.
        val minervaMetricGroupId :String = (metricsMapping[serviceName]?.minervaMetricGroupId ?: return null).also {
            metricsMapping[serviceName]?.metrics ?: run {
                AxleLog.error(TAG, "Missing 'metrics' field for serviceName: '$serviceName'.")
                return null
            }
        }

        // An unknown method name under a known service also returns null.
        val metricObject :MetricsData = metricsMapping[serviceName]?.metrics?.get(methodName) ?: return null
        val minervaSchemaId = metricObject.minervaSchemaId
        val doubleKeys = metricObject.doubleKeys
        val minervaMetricEvent = MetricEvent(minervaMetricGroupId, minervaSchemaId)
        var dataPointsAdded = 0
        for (dataPoint in dcmDataPointList) {
            val key = dataPoint.name

            // Skip if DataPoint key doesn't exist in doubleKeys from mapping
            if (key !in doubleKeys) continue

            // A value that does not parse as a double is dropped without logging and is not
            // counted.
            dataPoint.value.toDoubleOrNull()?.let { value ->
                minervaMetricEvent.addDouble(key, value)
                ++dataPointsAdded
            }
        }

        // If no DataPoint were added to the MetricEvent, return null
        if (dataPointsAdded == 0) return null

        // The names are added last, so they go only onto events that will be returned.
        minervaMetricEvent.addServiceAndMethodNames(serviceName, methodName)
        AxleLog.debug(TAG, "Successfully created Minerva Metric {metricGroupId: $minervaMetricGroupId, " +
                "schema: $minervaSchemaId} from DCM Metric {serviceName: $serviceName, methodName: $methodName}")

        return minervaMetricEvent
    }
}
