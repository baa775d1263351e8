/*
 * Decides, for each device-information event, whether to post a low-battery or full-battery
 * notification, and records one metric event for that decision. onNext launches work on a shared
 * single-thread dispatcher, where maybePublishNotificationFor reads the settings, checks the
 * current reading, and compares its charge fraction with the last BatteryInfo from the persistor.
 * It then stores the new reading and returns a NotificationAction. Failures while reading settings
 * or reading or storing battery info are wrapped by tryWithAction in an EmittableException that
 * carries a failure action, so those failures still reach emitMetricsFor. The only state kept
 * between events is the persisted last reading.
 */
package com.amazon.wellness.deviceinfo

import android.content.Context
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.wellness.connectivity.listeners.DeviceInformationEventListener
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

private const val BATTERY_NOTIFICATION_ANALYTICS_EVENT = "notification_event"
private const val BATTERY_NOTIFICATION_ANALYTICS_ACTION = "INSTANT_SENT"
private const val BATTERY_NOTIFICATION_ANALYTICS_DOMAIN = "Platform"
private const val BATTERY_NOTIFICATION_ANALYTICS_TYPE = "SYSTEM"

private const val TAG = "BatteryNotificatnHndler"


// Sentinel value to signify that an int was not set to a value.
// ** Use only when necessary. With mobile devices, this is unexpected and indicates an error has occurred.
const val UNUSED_DEFAULT_BATTERY_INTEGER = -1

// SharedPreference Keys
const val SHARED_PREFS_KEY_BATTERY_SCALE = "battery-scale"
const val SHARED_PREFS_KEY_BATTERY_LEVEL = "battery-level"

/**
 * Each collaborator can be replaced through the constructor; the defaults are built from context.
 * A non-null dispatcher is used in place of the lazily created single-thread executor.
 */
class BatteryNotificationHandler(
    context: Context,
    private val settingsProvider: BatteryNotificationSettingsProvider =
        DefaultBatteryNotificationSettingsProvider(),
    private val notificationPublisher: BatteryNotificationPublisher =
        DefaultBatteryNotificationPublisher(context),
    private val persistor: BatteryInformationPersistor =
        SharedPrefsBackedBatteryInformationPersistor(context),
    private val metrics: ServiceMetrics =
        createServiceMetrics(context, "BatteryNotificationHandler", MetricOptions(false)),
    private val dispatcher: CoroutineDispatcher? = null
) : DeviceInformationEventListener {

    /**
     * Created on first use and then reused, so every launched run for this handler goes to the
     * same dispatcher.
     */
    private val singleThreadedContext: CoroutineContext by lazy {
        (dispatcher ?: Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    }

    override fun onNext(deviceInformationSet: Set<Device.DeviceInformation>) {
        // Only the first element of the set is examined, so an empty set does nothing.
        deviceInformationSet.firstOrNull()?.let { deviceInformation ->
            GlobalScope.launch(this.singleThreadedContext) {
                // The try is an expression: it yields the returned action, or the action carried
                // by the exception. A null result, meaning notifications are not enabled, skips
                // metrics through ?.let.
                try {
                    maybePublishNotificationFor(deviceInformation)
                } catch (e: EmittableException) {
                    AxleLog.error(
                        TAG,
                        "Encountered error trying to emit a battery notification.",
                        e.cause
                    )
                    // This value becomes the catch branch's result, so a failure is counted under
                    // its specific failure action.
                    e.action
                }?.let { action ->
                    emitMetricsFor(action)
                }
            }
        }
    }

    /**
     * Errors from the event source are ignored and produce no metric.
     */
    override fun onError(error: Throwable) {}

    /**
     * @param deviceInformation The incoming existing [Device.DeviceInformation] received from the device.
     * @return the [NotificationAction] taken, or null if battery notifications are not enabled.
     */
    private suspend fun maybePublishNotificationFor(deviceInformation: Device.DeviceInformation)
            : NotificationAction? {
        // Any exception from the provider becomes an EmittableException tagged
        // FAILED_TO_READ_SETTINGS, which aborts the rest of this method.
        val settings = tryWithAction(NotificationAction.FAILED_TO_READ_SETTINGS) {
            settingsProvider.getBatteryNotificationSetting()
        }

        // Both Unknown and Disabled settings take this path, returning null so no metric is
        // recorded.
        if (settings !is BatteryNotificationSetting.Enabled) {
            AxleLog.info(TAG, "Battery notification setting is not enabled.")
            return null
        }

        AxleLog.info(TAG, "Battery notification setting is enabled.")

        val scale = deviceInformation.battery.scale
        // Checked before dividing, because a zero scale would give Infinity or NaN rather than
        // throw. This path returns before storing, so the saved reading is kept.
        if (scale == 0) {
            AxleLog.info(TAG, "Received device information with zero battery scale -- ignoring.")
            return NotificationAction.FAILED_INVALID_BATTERY_SCALE
        }

        val level = deviceInformation.battery.level
        val status = deviceInformation.battery.status

        // An UNKNOWN status also returns before storing, so the next event still compares against
        // the older reading.
        if (status == Device.DeviceBattery.Status.UNKNOWN) {
            AxleLog.info(TAG, "Received device information with UNKNOWN battery status -- ignoring.")
            return NotificationAction.FAILED_UNKNOWN_BATTERY_STATUS
        }

        // For example, level 15 with scale 100 gives 0.15, the same units as the thresholds.
        val currentBatteryPercentage = level.toDouble() / scale.toDouble()
        val currentBatteryStatus = BatteryInfo(level, scale)
        val lastBatteryInfo: BatteryInfo? = tryWithAction(NotificationAction.FAILED_TO_READ_BATTERY_INFO) {
            persistor.getBatteryInfo()
        }

        // The first reading is only saved, since there is nothing to compare it with.
        if (lastBatteryInfo == null) {
            AxleLog.info(
                TAG,
                "First device information ever -- not publishing a battery notification."
            )
            tryToStoreBatteryInfo(currentBatteryStatus)
            return NotificationAction.NO_LAST_BATTERY_SCALE
        }

        // A stored zero scale cannot be divided by, so it is overwritten with the current reading
        // and no notification is considered.
        if (lastBatteryInfo.scale == 0) {
            AxleLog.info(
                TAG,
                "Last device information had zero battery scale -- ignoring."
            )

            // Attempt to correct data
            tryToStoreBatteryInfo(currentBatteryStatus)
            return NotificationAction.FAILED_INVALID_LAST_BATTERY_SCALE
        }

        val lastBatteryPercentage = lastBatteryInfo.level.toDouble() /
            lastBatteryInfo.scale.toDouble()

        // The reading is stored before the decision, so the next event compares against this
        // reading whatever happens below. A store failure throws here, before any notification is
        // published.
        tryToStoreBatteryInfo(currentBatteryStatus)

        // First threshold crossed downwards while discharging, if any
        val crossedThreshold = settings.notifyOnBelowThresholds.firstOrNull {
            // A threshold counts when the charge falls from at or above it to strictly below it.
            // With thresholds [0.2, 0.1], last 0.25 and current 0.08, both are crossed, and list
            // order picks 0.2, so at most one low-battery notification is sent per event.
            currentBatteryPercentage < it &&
                lastBatteryPercentage >= it &&
                status == Device.DeviceBattery.Status.DISCHARGING
        }

        // The low-battery branch is checked first, so it wins if both conditions could hold.
        val notificationAction = when {
            crossedThreshold != null -> {
                notificationPublisher.publishLowBatteryNotification(
                    currentBatteryStatus,
                    crossedThreshold
                )
                NotificationAction.EMITTED_LOW_BATTERY
            }
            // Fires only on the step to exactly 1.0, that is level equal to scale, such as
            // 100/100. A stored reading already at 1.0 blocks a repeat notification.
            settings.notifyWhenFull &&
                currentBatteryPercentage == 1.0 &&
                lastBatteryPercentage != 1.0 &&
                (
                    status == Device.DeviceBattery.Status.CHARGING ||
                        status == Device.DeviceBattery.Status.FULL
                    ) -> {
                notificationPublisher.publishFullBatteryNotification()
                NotificationAction.EMITTED_FULL_BATTERY
            }
            else -> NotificationAction.NOTHING_TO_DO
        }

        return notificationAction
    }

    /**
     * Builds one event with a counter for every action and every result: 1.0 for the chosen one
     * and 0.0 for the rest. The finally block records the event even if adding a counter throws.
     */
    private fun emitMetricsFor(action: NotificationAction) {
        val metricsFromMap = metrics.metrics
        val metricEvent = metricsFromMap.createMetricEvent(
            serviceName = metrics.serviceName,
            methodName = "MaybePublishNotification"
        )

        try {
            // Names join the result and the suffix, for example "Emitted.LowBattery".
            for (notificationAction in NotificationAction.values()) {
                metricEvent.addCounter(
                    "${notificationAction.result.metricName}" +
                        ".${notificationAction.metricNameSuffix}",
                    if (notificationAction == action) 1.0 else 0.0
                )
            }

            // A second set of counters groups the actions by result, for example "Failed" is 1.0
            // for any failure action.
            for (result in NotificationResult.values()) {
                metricEvent.addCounter(
                    result.metricName,
                    if (result == action.result) 1.0 else 0.0
                )
            }
        } finally {
            metricsFromMap.recordMetric(metricEvent, null)
        }
    }

    /**
     * Being inline lets the lambda call suspend functions such as the persistor's. Only Exception
     * subclasses are caught and wrapped; other Throwables pass through unchanged.
     */
    @Throws(EmittableException::class)
    private inline fun <T> tryWithAction(action: NotificationAction, behavior: () -> T): T {
        try {
            return behavior()
        } catch (e: Exception) {
            throw EmittableException(action, e)
        }
    }

    private suspend fun tryToStoreBatteryInfo(batteryInfo: BatteryInfo) {
        tryWithAction(NotificationAction.FAILED_TO_STORE_BATTERY_INFO) {
            persistor.storeBatteryInfo(batteryInfo)
        }
    }

    // This exists to ensure we always map any kind of failure at any point to a metric, without
    // losing the call stack through the Exception#cause.
    private class EmittableException(
        val action: NotificationAction,
        override val cause: Throwable
    ) : Exception(cause)

    /**
     * Each action belongs to exactly one NotificationResult and supplies the suffix used in its
     * counter name.
     */
    private enum class NotificationAction(
        val result: NotificationResult,
        val metricNameSuffix: String
    ) {
        FAILED_INVALID_BATTERY_SCALE(NotificationResult.FAILED, "InvalidBatteryScale"),
        FAILED_INVALID_LAST_BATTERY_SCALE(NotificationResult.FAILED, "InvalidLastBatteryScale"),
        FAILED_TO_READ_SETTINGS(NotificationResult.FAILED, "CouldNotReadSettings"),
        FAILED_TO_READ_BATTERY_INFO(NotificationResult.FAILED, "CouldNotReadBatteryInfo"),
        FAILED_TO_STORE_BATTERY_INFO(NotificationResult.FAILED, "CouldNotStoreBatteryInfo"),
        FAILED_UNKNOWN_BATTERY_STATUS(NotificationResult.FAILED, "UnknownBatteryStatus"),
        EMITTED_LOW_BATTERY(NotificationResult.EMITTED, "LowBattery"),
        EMITTED_FULL_BATTERY(NotificationResult.EMITTED, "Full"),
        NO_LAST_BATTERY_SCALE(NotificationResult.NOTHING_TO_DO, "NoLastBatteryScale"),
        NOTHING_TO_DO(NotificationResult.NOTHING_TO_DO, "NormalBattery");
    }

    /**
     * Each metricName is used as the prefix of the action counters and also as a counter of its
     * own.
     */
    private enum class NotificationResult(val metricName: String) {
        FAILED("Failed"),
        EMITTED("Emitted"),
        NOTHING_TO_DO("NothingToDo")
    }

    companion object {
        private const val TAG = "BatteryNotificatnHndler"
    }
}
