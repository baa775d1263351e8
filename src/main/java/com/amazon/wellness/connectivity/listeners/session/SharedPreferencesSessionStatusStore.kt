/*
 * Stores each accessory's SessionStatus in SharedPreferences as its serializedValue string, keyed
 * by the accessory identifier. getStatus reads the string and maps it back with
 * SessionStatus.deserialize, putStatus writes it, and deleteStatus removes it. Each call runs
 * inside metrics.decorate under its method name. The preference access is wrapped by
 * sharedPrefOperation, which turns IllegalStateException into SessionStatusStoreException. It uses
 * its own file, separate from the device configuration store, so the same identifier can key
 * entries in both.
 */
package com.amazon.wellness.connectivity.listeners.session

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting

import com.amazon.wellness.connectivity.listeners.SessionStatus
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

/**
 * [SessionStatusStore] implementation backed by a [SharedPreferences].
 */
class SharedPreferencesSessionStatusStore @VisibleForTesting internal constructor(
    private val sharedPreferences: SharedPreferences,
    coreMetrics: Metrics
) : SessionStatusStore {

    /**
     * This public constructor opens the fixed-name file privately through the application context;
     * the internal primary constructor, marked for tests, accepts any SharedPreferences instead.
     */
    constructor(
        context: Context,
        coreMetrics: Metrics
    ) : this(
        context.applicationContext.getSharedPreferences(
            DEFAULT_SHARED_PREFS_STATUS_STORE_NAME,
            Context.MODE_PRIVATE
        ),
        coreMetrics
    )

    private val metrics = ServiceMetrics(coreMetrics, StoreMetrics.SERVICE_NAME)

    companion object {
        private const val LOG_SUB_TAG = "SharedPrefs"

        // Name of the backing SharedPreferences file.
        private const val DEFAULT_SHARED_PREFS_STATUS_STORE_NAME =
            "com.amazon.wellness.connectivity.session.AccessorySessionStatus"

        private object StoreMetrics {
            const val SERVICE_NAME = "AccessorySessionStatusStore"

            object Methods {
                const val DELETE_STATUS = "Delete"
                const val GET_STATUS = "Get"
                const val PUT_STATUS = "Put"
            }
        }
    }

    /**
     * Helper function to execute a [SharedPreferences] operation and handle possible Exceptions by throwing
     * [SessionStatusStoreException]s.
     */
    private inline fun <reified T> sharedPrefOperation(methodName: String, operation: () -> T): T {
        // Only IllegalStateException is wrapped, with the method name such as "[Put]" as a prefix;
        // anything else, including the ClassCastException wrapper below, propagates as thrown.
        return try {
            operation.invoke()
        } catch (ex: IllegalStateException) {
            throw SessionStatusStoreException("[$methodName] Error accessing SharedPreferences", ex)
        }
    }

    override suspend fun getStatus(accessoryIdentifier: String): SessionStatus? {
        metrics.decorate(StoreMetrics.Methods.GET_STATUS) {
            val status: SessionStatus?
            val sessionStatusValue = sharedPrefOperation(StoreMetrics.Methods.GET_STATUS) {
                try {
                    // getString throws ClassCastException when the key holds another type, and it
                    // returns the null default when the key is absent.
                    sharedPreferences.getString(accessoryIdentifier, null)
                } catch (ex: ClassCastException) {
                    throw SessionStatusStoreException(
                        "Shared preferences contained a non-String session status value " +
                            "for accessory ${accessoryRedactedName()}",
                        ex
                    )
                }
            }

            status = if (sessionStatusValue != null) {
                // A null from deserialize means the stored text matches no SessionStatus. This is
                // treated as corrupt data and thrown with the list of known values, instead of
                // being read as absent.
                SessionStatus.deserialize(sessionStatusValue)
                    ?: throw SessionStatusStoreException(
                        "The stored session-status, $sessionStatusValue, did " +
                            "not match any known SessionStatus: ${SessionStatus.values().contentToString()}"
                    )
            } else {
                // When there is no entry for this identifier, the method returns null rather than
                // raising an error.
                null
            }

            // This non-local return ends getStatus from inside the decorate lambda.
            return status
        }
    }

    override suspend fun putStatus(accessoryIdentifier: String, status: SessionStatus) {
        metrics.decorate(StoreMetrics.Methods.PUT_STATUS) {
            sharedPrefOperation(StoreMetrics.Methods.PUT_STATUS) {
                // apply() updates memory immediately and persists asynchronously, replacing any
                // earlier status for this identifier, so a later getStatus sees the new value.
                sharedPreferences
                    .edit()
                    .putString(accessoryIdentifier, status.serializedValue)
                    .apply()
            }
        }
    }

    override suspend fun deleteStatus(accessoryIdentifier: String) {
        metrics.decorate(StoreMetrics.Methods.DELETE_STATUS) {
            sharedPrefOperation(StoreMetrics.Methods.DELETE_STATUS) {
                // Removing a key that is not stored does nothing, so repeated deletes are
                // harmless.
                sharedPreferences
                    .edit()
                    .remove(accessoryIdentifier)
                    .apply()
            }
        }
    }
}
