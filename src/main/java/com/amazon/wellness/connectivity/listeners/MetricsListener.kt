/*
 * Receives batches of metrics from a connected accessory, turns each metric into analytics
 * attributes plus one value, and passes them to a handler that records them through
 * AccessoryMetricsRecorder. onMetricsAvailable hands the work to a coroutine.
 * launchOnMetricsAvailable then fetches device and firmware details at the same time and routes
 * named AccessoryMetric lists and raw protocol MetricsEvent lists to separate loops. Both loops
 * log and skip bad entries instead of stopping, build the same attribute shape, and run
 * detectCorruptedData before the handler for each metric they keep. The two top-level extensions
 * convert protocol values into AccessoryMetric.Value, and values back into strings for dimensions.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.capabilities.metrics.AccessoryMetric
import com.amazon.alexa.accessory.protocol.Metrics
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.capabilities.metrics.MetricsObserver
import com.amazon.alexa.accessory.internal.util.Int64Util
import com.amazon.alexa.accessory.metrics.MetricsConstants.AttributeValidation
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.metrics.AccessoryAnalyticsAttributes
import com.amazon.wellness.connectivity.metrics.AccessoryMetricsRecorder
import com.amazon.wellness.connectivity.metrics.PINPOINT_METRICS_INCLUSIONLIST
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.providers.FirmwareInformationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.EnumSet
import kotlin.coroutines.CoroutineContext

/**
 * Converts the protocol MetricValue from accessory to generic AccessoryMetric.Value
 */
internal fun Metrics.MetricValue.convertToValue(): AccessoryMetric.Value? {
    // Unless MetricValue is one of the 5 known types, exit
    return when (valueCase) {
        Metrics.MetricValue.ValueCase.ABOOLEAN -> AccessoryMetric.Value(aBoolean)
        Metrics.MetricValue.ValueCase.ANINTEGER -> AccessoryMetric.Value(anInteger)
        Metrics.MetricValue.ValueCase.AFLOAT -> AccessoryMetric.Value(aFloat)
        Metrics.MetricValue.ValueCase.ADOUBLE -> AccessoryMetric.Value(aDouble)
        Metrics.MetricValue.ValueCase.ASTRING -> AccessoryMetric.Value(aString)
        else -> {
            // Any other case, such as a value with no field set, yields null, and
            // handleUnnamedMetrics then logs the event and skips it.
            null
        }
    }
}

/**
 * Converts the metric value to a string
 */
internal fun AccessoryMetric.Value.convertToString(): String = when {
    // The flags are checked in this order and the first one set decides the conversion. If none is
    // set the call throws, and handleNamedMetrics catches that for each dimension.
    isBoolean -> getBoolean().toString()
    isInteger -> getInteger().toString()
    isFloat -> getFloat().toString()
    isDouble -> getDouble().toString()
    isString -> getString()
    else -> throw IllegalArgumentException("$this is not valid Value to convert to a string")
}

/**
 * The defaulted parameters let callers change the dispatcher used by onMetricsAvailable and the
 * set of metric names that also go to PINPOINT.
 */
class MetricsListener(
    // Required
    private val metricsRecorder: AccessoryMetricsRecorder,
    private val logger: Logger,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val firmwareInformationProvider: FirmwareInformationProvider,

    // Optional
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
    private val pinpointInclusionList: Set<String> = PINPOINT_METRICS_INCLUSIONLIST
) : MetricsObserver {
    /**
     * Returns at once because the work runs on a new GlobalScope coroutine in coroutineContext.
     * Exceptions from handling are not thrown back to the caller, and with the default dispatcher
     * two batches may be handled at the same time.
     */
    override fun onMetricsAvailable(
        session: AccessorySession?,
        namedMetrics: MutableList<AccessoryMetric>?,
        unnamedMetrics: MutableList<Metrics.MetricsEvent>?
    ) {
        GlobalScope.launch(coroutineContext) onMetricsAvailable@{
            launchOnMetricsAvailable(
                session = session,
                namedMetrics = namedMetrics,
                unnamedMetrics = unnamedMetrics
            )
        }
    }

    /**
     * Suspends until both lists are handled, so it can be called directly when completion matters.
     * Named metrics are always processed before unnamed ones.
     */
    internal suspend fun launchOnMetricsAvailable(
        session: AccessorySession?,
        namedMetrics: MutableList<AccessoryMetric>?,
        unnamedMetrics: MutableList<Metrics.MetricsEvent>?
    ) {
        // A null session ends the call with nothing logged or recorded.
        if (session == null) return

        val accessory = session.accessory

        logger.info("ConnectivityListener",
            "Received metrics available notification " +
                    "from ${accessory.name}"
        )

        // Both lookups start together in GlobalScope rather than coroutineContext. Each one logs
        // its failure and yields null instead of throwing, so a failed lookup does not stop
        // metrics from being recorded.
        val deviceInformationDeferred = GlobalScope.async {
            try {
                deviceInformationProvider.getDeviceInformation(session)
            } catch (e: Exception) {
                logger.error("ConnectivityListener", "Failed to get device information", e)
                null
            }
        }

        val firmwareVersion = GlobalScope.async {
            try {
                firmwareInformationProvider
                    .getFirmwareInformation(session)
                    .versionName
            } catch (e: Exception) {
                logger.error("ConnectivityListener", "Failed to get firmware information", e)
                null
            }
        }

        // Awaiting the same Deferred twice returns the stored result without a second lookup. A
        // missing serial number stays null, while a missing type or firmware version becomes the
        // companion fallback string.
        namedMetrics?.let {
            handleNamedMetrics(
                session = session,
                deviceDSN = deviceInformationDeferred.await()?.serialNumber,
                deviceType = deviceInformationDeferred.await()?.deviceType ?:
                    unknownDeviceType,
                metrics = it,
                firmwareVersion = firmwareVersion.await() ?:
                    unknownFirmwareVersion
            )
        }

        // If namedMetrics was null, the lookups are first awaited here; otherwise their results
        // are already complete.
        unnamedMetrics?.let {
            handleUnnamedMetrics(
                session = session,
                deviceDSN = deviceInformationDeferred.await()?.serialNumber,
                deviceType = deviceInformationDeferred.await()?.deviceType ?:
                    unknownDeviceType,
                metrics = it,
                firmwareVersion = firmwareVersion.await() ?:
                    unknownFirmwareVersion
            )
        }
    }

    /**
     * Each metric is handled on its own: every rejection below logs and continues, so one bad
     * entry does not stop the rest of the list.
     */
    private suspend fun handleNamedMetrics(
        session: AccessorySession,
        deviceDSN: String?,
        deviceType: String,
        firmwareVersion: String,
        metrics: MutableList<AccessoryMetric>
    ) {
        for (metric: AccessoryMetric in metrics) {
            // A null or empty values list is rejected first, which also keeps the later first()
            // call from throwing on an empty list.
            if (metric.values.isNullOrEmpty()) {
                logger.error("ConnectivityListener",
                    "Ignoring AccessoryMetric ${metric.name} with no value"
                )
                continue
            }

            // Only COUNTER and TIMER map to a handler, and each handler is given the metric name.
            // Any other type falls through to the logged skip.
            val handler: MetricsHandler = when (metric.type) {
                AccessoryMetric.Type.COUNTER -> CounterMetricsHandler(metric.name)
                AccessoryMetric.Type.TIMER -> TimerMetricsHandler(metric.name)

                // Other metric types have no handler
                else -> null
            } ?: run {
                logger.error(
                    "ConnectivityListener",
                    "Unable to handle metrics event ${metric.name} with unknown type ${metric.type}"
                )
                continue
            }

            var destinations: Set<AccessoryMetric.Destination> =
                metric.destinations

            // Destinations set by the accessory are used as they are; only an empty set is filled
            // in. Example: a name in pinpointInclusionList gets PMET and PINPOINT, and any other
            // name gets PMET alone.
            if (destinations.isEmpty()) {
                if (pinpointInclusionList.contains(metric.name)) {
                    destinations = setOf(
                        AccessoryMetric.Destination.PMET,
                        AccessoryMetric.Destination.PINPOINT
                    )
                } else {
                    destinations = setOf(AccessoryMetric.Destination.PMET)
                }
            }

            val metricTimestamp = metric.timestamp
            // A null first element is logged and the metric is skipped.
            val value: AccessoryMetric.Value = metric.values.first() ?: run {
                logger.error(
                    "ConnectivityListener",
                    "Unable to handle metrics event ${metric.name} with no value."
                )
                continue
            }

            val dimensions: MutableMap<String, String> = mutableMapOf()
            // Values after the first become string dimensions numbered from 1. Example: values [3,
            // true, "left"] give the value 3 and the dimensions metricValue1="true" and
            // metricValue2="left". A value that cannot be converted is left out, and later keys
            // keep their numbers.
            metric.values.drop(1).forEachIndexed { index, additionalValue ->
                try {
                    dimensions["metricValue${index + 1}"] = additionalValue.convertToString()
                } catch (e: IllegalArgumentException) {
                    logger.error("ConnectivityListener", "Failed to convert metric dimension to string", e)
                }
            }

            if (dimensions.isNotEmpty()) {
                logger.debug("ConnectivityListener", "${metric.name} dimensions: $dimensions")
            }

            val attributes = AccessoryAnalyticsAttributes(
                accessoryName = session.accessory.name,
                accessoryFirmwareVersion = firmwareVersion,
                accessoryType = deviceType,
                accessoryIdentifier = deviceDSN,
                timestamp = metricTimestamp,
                accessoryDimensionAttributes = dimensions,
            )

            // Corruption counters are recorded before the handler runs, once for each kept metric,
            // using the same attributes.
            detectCorruptedData(attributes = attributes)

            handler.handle(
                attributes = attributes,
                metricValue = value,
                metricsRecorder = metricsRecorder,
                logger = logger,
                destinations = destinations
            )
        }
    }

    /**
     * Unlike named metrics, the handler is chosen by the event key through MetricsHandlerMap, no
     * dimensions are attached, and the destination is always PMET alone.
     */
    private suspend fun handleUnnamedMetrics(
        session: AccessorySession,
        deviceDSN: String?,
        deviceType: String,
        firmwareVersion: String,
        metrics: MutableList<Metrics.MetricsEvent>
    ) {
        for (metric: Metrics.MetricsEvent in metrics) {
            if (metric.valuesList.isNullOrEmpty()) {
                logger.error(
                    "ConnectivityListener",
                    "Ignoring MetricsEvent ${metric.key} with no value"
                )
                continue
            }

            // The key is looked up by its toString() form. A key with no registered handler is
            // logged and skipped.
            val handler: MetricsHandler =
                MetricsHandlerMap.getMetricsHandler(metric.key.toString()) ?: run {
                    logger.error(
                        "ConnectivityListener",
                        "Unable to handle metrics event for unknown key ${metric.key}"
                    )
                    continue
                }

            // The event carries its timestamp as timestampHi and timestampLo, which
            // Int64Util.getLong turns into the single value the attributes hold.
            val metricTimestamp = Int64Util.getLong(
                metric.timestampHi,
                metric.timestampLo
            )

            // Only the first protocol value is used, and the event is skipped if that value has
            // none of the five supported cases.
            val value: AccessoryMetric.Value = metric.valuesList.first()?.convertToValue() ?: run {
                logger.error(
                    "ConnectivityListener",
                    "Unable to handle metrics event ${metric.key} with no value."
                )
                continue
            }

            val attributes = AccessoryAnalyticsAttributes(
                accessoryName = session.accessory.name,
                accessoryFirmwareVersion = firmwareVersion,
                accessoryType = deviceType,
                accessoryIdentifier = deviceDSN,
                timestamp = metricTimestamp,
                accessoryDimensionAttributes = mapOf(),
            )

            detectCorruptedData(attributes = attributes)

            handler.handle(
                attributes = attributes,
                metricValue = value,
                metricsRecorder = metricsRecorder,
                logger = logger,
                destinations = EnumSet.of(AccessoryMetric.Destination.PMET)
            )
        }
    }

    /**
     * Records three PMET counters for each call, one for each attribute. The count is 0.0 when
     * validation passes and 1.0 when it fails, so the sums show how often each attribute was bad.
     * Fallback strings such as NoDeviceType are validated like any other value.
     */
    internal suspend fun detectCorruptedData(
        attributes: AccessoryAnalyticsAttributes
    ) {
        metricsRecorder.recordAccessoryCounter(
            attributes = attributes,
            methodName = MethodName.ON_METRICS_AVAILABLE,
            metricName = MetricName.corrupted("firmwareVersion"),
            count = if (AttributeValidation.validateData(
                    attributes.accessoryFirmwareVersion
                )
            ) 0.0 else 1.0,
            destinations = EnumSet.of(AccessoryMetric.Destination.PMET)
        )

        metricsRecorder.recordAccessoryCounter(
            attributes = attributes,
            methodName = MethodName.ON_METRICS_AVAILABLE,
            metricName = MetricName.corrupted("deviceType"),
            count = if (AttributeValidation.validateData(
                    attributes.accessoryType
                )
            ) 0.0 else 1.0,
            destinations = EnumSet.of(AccessoryMetric.Destination.PMET)
        )

        // The serial number is optional: a null identifier counts as 0.0, and only a non-null
        // value that fails validation counts as 1.0.
        metricsRecorder.recordAccessoryCounter(
            attributes = attributes,
            methodName = MethodName.ON_METRICS_AVAILABLE,
            metricName = MetricName.corrupted("serialNumber"),
            count = if (attributes.accessoryIdentifier?.let { AttributeValidation.validateData(it) } == false) 1.0
            else 0.0,
            destinations = EnumSet.of(AccessoryMetric.Destination.PMET)
        )
    }

    object MethodName {
        const val ON_METRICS_AVAILABLE: String = "onMetricsAvailable"
    }

    /**
     * Builds the counter names; for example, corrupted("deviceType") gives "corrupted.deviceType".
     */
    object MetricName {
        fun corrupted(value: String) = "corrupted.$value"
    }

    /**
     * These fallbacks are used when the device or firmware lookup fails or returns null, so the
     * handlers always get non-null type and version strings.
     */
    companion object {
        const val unknownDeviceType = "NoDeviceType"

        const val unknownFirmwareVersion = "NoFirmwareVersion"
    }
}
