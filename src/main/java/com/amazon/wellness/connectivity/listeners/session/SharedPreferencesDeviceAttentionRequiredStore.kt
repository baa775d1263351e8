/*
 * Persists, per accessory, whether attention is required and when, in a SharedPreferences file, as
 * two keys built from the accessory identifier. Reads, writes and deletes each run inside a metric
 * event and go through sharedPrefOperation, which rethrows IllegalStateException and
 * ClassCastException as DeviceAttentionRequiredStoreException. A true flag plus its timestamp
 * means AttentionIsRequired, while a missing or false flag means AttentionIsNotRequired. Putting
 * AttentionIsNotRequired therefore removes both keys instead of writing false. Writes use apply,
 * so later reads on the same preferences see them at once while saving to disk happens in the
 * background.
 */
package com.amazon.wellness.connectivity.listeners.session

import android.content.Context
import android.content.SharedPreferences

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.listeners.DeviceAttentionRequired
import com.amazon.wellness.connectivity.utility.exhaustive
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics

/**
 * Takes the preferences directly, so a caller can supply its own instance; the secondary
 * constructor opens the default file.
 */
class SharedPreferencesDeviceAttentionRequiredStore(
    private val sharedPreferences: SharedPreferences,
    coreMetrics: Metrics,
    logger: Logger
) : DeviceAttentionRequiredStore {
    /**
     * Opens the file named by DEFAULT_SHARED_PREFS_STORE_NAME in MODE_PRIVATE through the
     * application context, so every instance built this way reads and writes the same entries.
     */
    constructor(
        context: Context,
        coreMetrics: Metrics,
        logger: Logger
    ) : this(
        context.applicationContext.getSharedPreferences(
            DEFAULT_SHARED_PREFS_STORE_NAME,
            Context.MODE_PRIVATE
        ),
        coreMetrics,
        logger
    )

    /**
     * Reads the flag first and reads the timestamp only when the flag is true; for "A1" it checks
     * "A1_isAttentionRequired", then "A1_timestampMs".
     */
    override suspend fun getNotification(accessoryIdentifier: String): DeviceAttentionRequired {
        return metrics.withMetricEvent(StoreMetrics.Methods.GET_NOTIFICATION) {
            val isAttentionRequired = sharedPrefOperation("Get.getBoolean") {
                isRequiredKey(accessoryIdentifier).let { key ->
                    return@sharedPrefOperation sharedPreferences.getBoolean(key, false)
                }
            }

            // A missing flag reads as false, so an accessory that was never stored yields
            // AttentionIsNotRequired.
            if (!isAttentionRequired) {
                DeviceAttentionRequired.AttentionIsNotRequired
            } else {
                // A missing timestamp reads as -1, which the check below logs as an error; the
                // result is still AttentionIsRequired carrying that value.
                sharedPrefOperation("Get.getLong") {
                    return@sharedPrefOperation timestampKey(accessoryIdentifier).let { key ->
                        sharedPreferences.getLong(key, -1L)
                    }
                }.also { timestamp ->
                    // This should never happen, but log an error if it does
                    if (timestamp <= 0L) {
                        logger.error("Found an AttentionIsRequired notification with an unexpected timestamp: $timestamp")
                    }
                }.let { timestamp ->
                    DeviceAttentionRequired.AttentionIsRequired(timestampMs = timestamp)
                }
            }
        }
    }

    /**
     * Dispatches on the notification subtype, and both branches run inside the same Put metric
     * event.
     */
    override suspend fun putNotification(
        accessoryIdentifier: String,
        notification: DeviceAttentionRequired
    ) {
        metrics.withMetricEvent(StoreMetrics.Methods.PUT_NOTIFICATION) {
            when (notification) {
                is DeviceAttentionRequired.AttentionIsNotRequired -> {
                    handleAttentionIsNotRequired(accessoryIdentifier)
                }
                is DeviceAttentionRequired.AttentionIsRequired -> {
                    storeAttentionIsRequired(accessoryIdentifier, notification)
                }
            }.exhaustive
        }
    }

    /**
     * Removes both keys whether or not they exist, unlike handleAttentionIsNotRequired, which
     * checks for the flag first.
     */
    suspend fun deleteNotification(accessoryIdentifier: String) {
        metrics.withMetricEvent(StoreMetrics.Methods.DELETE_NOTIFICATION) {
            sharedPrefOperation("Delete") {
                deleteFromSharedPreferences(accessoryIdentifier)
            }
        }
    }

    private fun storeAttentionIsRequired(
        accessoryIdentifier: String,
        notification: DeviceAttentionRequired.AttentionIsRequired
    ) {
        logger.info("Storing AttentionIsRequired notification for accessory: $notification")

        // Both keys are written through one editor and one apply, so they are committed together.
        sharedPrefOperation("Put.AttentionIsRequired") {
            // Store a flag indicating that attention is required
            sharedPreferences.edit()
                .putBoolean(
                    isRequiredKey(accessoryIdentifier),
                    true
                )
                // Store the timestamp of the AttentionIsRequired event
                .putLong(
                    timestampKey(accessoryIdentifier),
                    notification.timestampMs
                )
                .apply()
        }
    }

    /**
     * Edits only when the flag key exists, so clearing an accessory with nothing stored writes
     * nothing.
     */
    private fun handleAttentionIsNotRequired(accessoryIdentifier: String) {
        sharedPrefOperation("Put.AttentionIsNotRequired") {
            if (sharedPreferences.contains(isRequiredKey(accessoryIdentifier))) {
                deleteFromSharedPreferences(accessoryIdentifier)
            }
        }
    }

    private fun deleteFromSharedPreferences(accessoryIdentifier: String) {
        sharedPreferences.edit()
            // Remove the flag indicating that attention is required
            .remove(isRequiredKey(accessoryIdentifier))
            // Remove the timestamp of the AttentionIsRequired event
            .remove(timestampKey(accessoryIdentifier))
            .apply()
    }

    /**
     * Runs block and rethrows the two caught exception types as
     * DeviceAttentionRequiredStoreException, with the message tagged by name, for example
     * "[Get.getLong]". Any other exception passes through unchanged.
     */
    private fun <T> sharedPrefOperation(name: String, block: () -> T): T {
        try {
            return block()
        } catch (e: IllegalStateException) {
            throw DeviceAttentionRequiredStoreException(
                "[$name] Error accessing SharedPreferences", e
            )
        } catch (e: ClassCastException) {
            // Mismatch between the expected type and the type saved in SharedPreferences
            throw DeviceAttentionRequiredStoreException(
                "[$name] SharedPreferences did not contain a value of the expected type", e
            )
        }
    }

    private fun timestampKey(accessoryIdentifier: String) =
        "${accessoryIdentifier}_timestampMs"

    /**
     * Every reader and writer builds keys through these two helpers, so both entries for one
     * accessory share the identifier as prefix.
     */
    private fun isRequiredKey(accessoryIdentifier: String) =
        "${accessoryIdentifier}_isAttentionRequired"

    /**
     * Property initializers run during construction, so metrics and logger are ready before any
     * method is called.
     */
    private val metrics = ServiceMetrics(coreMetrics, StoreMetrics.SERVICE_NAME)
    /**
     * The logger constructor parameter is wrapped here and shadowed by this property, so the
     * methods above log through the scoped logger.
     */
    private val logger: PlainLogger = ScopedLogger(logger, "DeviceAttentionRequired", SUB_LOG_TAG)

    companion object {
        private const val DEFAULT_SHARED_PREFS_STORE_NAME =
            "com.amazon.wellness.connectivity.session.DeviceAttentionRequired"
        private const val SUB_LOG_TAG = "AttentionRequiredStore"

        private object StoreMetrics {
            const val SERVICE_NAME = "DeviceAttentionRequiredStore"
            object Methods {
                /**
                 * These names label the metric event recorded by each public method.
                 */
                const val GET_NOTIFICATION = "Get"
                const val PUT_NOTIFICATION = "Put"
                const val DELETE_NOTIFICATION = "Delete"
            }
        }
    }
}
