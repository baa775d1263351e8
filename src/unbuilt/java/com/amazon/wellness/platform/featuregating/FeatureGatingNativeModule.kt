/*
 * Exposes feature gating to React Native JavaScript through a module named FeatureGating, and each
 * bridge call runs as a coroutine in the module's scope and settles its Promise. Reads and
 * refreshes go to fgsClient, and the feature set they cover comes from the manifest loader through
 * allRegisteredFeatures. Registering for change notifications swaps the single stored listener on
 * a dedicated single-thread dispatcher. Each update that listener receives is sent to JavaScript
 * as a device event.
 */
package com.amazon.wellness.platform.featuregating

import com.amazon.wellness.features.types.axleplatformfeatures.Feature
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.newSingleThreadContext
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job

class FeatureGatingNativeModule(
    val reactContext: ReactApplicationContext,
    val fgsClient: AxleFeatureGatingClient,
    val featureManifest: FeatureGatingManifestLoader,
) : ScopedReactModule(reactContext, defaultDispatcher) {
    /**
     * Holds the one listener currently attached to fgsClient, so that the next registration can
     * detach it before attaching its replacement.
     */
    var currentFeatureNotificationListener: ((FeatureTreatmentBatchResult) -> Unit)? = null
    /**
     * This is a single thread, so the remove, add and swap steps of overlapping registration calls
     * run one after another rather than interleaving on currentFeatureNotificationListener.
     */
    private val notificationListenerRegisterContext: ExecutorCoroutineDispatcher =
        newSingleThreadContext("notificationListenerRegisterContext")

    override fun getName(): String {
        return "FeatureGating"
    }

    /**
     * Calling this again replaces the earlier listener instead of adding a second one, and the
     * promise resolves only after the new listener is stored.
     */
    @ReactMethod
    fun onFeatureNotificationListenerRegistered(promise: Promise) = launch {
        // Invoked by fgsClient on each update. It forwards every feature and treatment pair of a
        // Success result as a separate JavaScript event.
        val listener = { featureTreatments: FeatureTreatmentBatchResult ->
            when (featureTreatments) {
                is FeatureTreatmentBatchResult.Success -> {
                    featureTreatments.response.treatments.forEach {
                        val (feature, treatment) = it
                        handleNewFeature(feature, treatment)
                    }
                }
                else -> {
                    // SuccessWithProblems and Failure both land here, so for this listener only a
                    // plain Success counts as a valid update.
                    throw IllegalStateException("Unexpected type of sealed class returned ${featureTreatments}")
                }
            }
        }
        launch(notificationListenerRegisterContext) {
            try {
                // The listener covers the manifest's features as they are at registration time,
                // and toSet drops any feature listed in more than one group.
                val features = allRegisteredFeatures().map { it.feature }.toSet()
                currentFeatureNotificationListener?.let {
                    fgsClient.removeFeatureTreatmentUpdateListener(it)
                }

                fgsClient.addFeatureTreatmentUpdateListener(listener, features)

                currentFeatureNotificationListener = listener
                promise.resolve(null)
            } catch (exception: Exception) {
                promise.reject(
                    FEATURE_NOTIFICATION_FAILED_EXCEPTION,
                    exception
                )
            }
        }
    }

    /**
     * Resolves with a map holding source and treatmentData. A client Failure rejects with
     * FeatureGatingClientException, and bad input or thrown errors reject with
     * FeatureGatingNativeModuleException.
     */
    @ReactMethod
    fun getFeatureTreatments(argMap: ReadableMap, promise: Promise) = launch {
        try {
            // An argument map without a features array is rejected before the client is called.
            val inputList = argMap.getArray("features")
                ?: throw FeatureGatingNativeModuleException.MissingFeaturesException(argMap)
            val features = buildFeatureTreatmentInputList(inputList);
            val treatments = fgsClient.retrieveFeatureTreatments(FeatureTreatmentBatchRequest(features))

            when (treatments) {
                is FeatureTreatmentBatchResult.Success -> {
                    val resultMap = Arguments.createMap()
                    resultMap.putString(
                        SOURCE_KEY,
                        treatments.response.treatmentSource.source
                    )
                    val treatmentMap = Arguments.createMap()
                    treatments.response.treatments.forEach {
                        treatmentMap.putString(it.key, it.value)
                    }
                    resultMap.putMap(TREATMENTS_KEY, treatmentMap)
                    promise.resolve(resultMap)
                }
                is FeatureTreatmentBatchResult.SuccessWithProblems -> {
                    val resultMap = Arguments.createMap()
                    resultMap.putString(
                        SOURCE_KEY,
                        treatments.response.treatmentSource.source
                    )
                    val treatmentMap = Arguments.createMap()
                    treatments.response.treatments.forEach {
                        treatmentMap.putString(it.key, it.value)
                    }
                    resultMap.putMap(TREATMENTS_KEY, treatmentMap)
                    promise.resolve(resultMap)
                }
                is FeatureTreatmentBatchResult.Failure -> {
                    AxleLog.error(TAG, "Exception while retrieving treatments. Details: ${treatments.error.description()}")
                    promise.reject(FEATURE_GATING_CLIENT_EXCEPTION, treatments.error.description())
                }
            }
        } catch (e: Exception) {
            // Also catches the InvalidFeatureDataException thrown by
            // buildFeatureTreatmentInputList for a malformed entry.
            promise.reject(FEATURE_GATING_NATIVE_EXCEPTION, e)
        }
    }

    /**
     * The refreshType value picks the features: all of them, or only those flagged for device sync
     * or for home page load. Any other string rejects.
     */
    @ReactMethod
    fun refreshFeatureTreatments(refreshType: String, promise: Promise) = launch {
        try {
            val features =  when (refreshType) {
                "all" -> allRegisteredFeatures()
                "deviceSync" -> allRegisteredFeatures().filter { it.refreshOnDeviceSync }
                "homePageLoad" -> allRegisteredFeatures().filter { it.refreshOnHomePageLoad }
                else -> throw FeatureGatingNativeModuleException.InvalidReactArgumentsException("Refresh type $refreshType is invalid")
            }.map { it.feature }.toSet()
            // The promise resolves with null once this call returns, so it carries no treatment
            // data.
            fgsClient.refreshFeatureTreatments(RefreshFeatureTreatmentsRequest(features))

            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject(FEATURE_GATING_NATIVE_EXCEPTION, e)
        }
    }

    /**
     * There is no try block, so an exception thrown by the client is not passed to promise.reject.
     */
    @ReactMethod
    fun canInvokeServiceCall(promise: Promise) = launch {
        val canInvoke = fgsClient.canInvokeServiceCall()
        promise.resolve(canInvoke)
    }

    /**
     * Uses the same refreshType filter as refreshFeatureTreatments but skips toSet, so a feature
     * appearing in two manifest groups is returned twice.
     */
    @ReactMethod
    fun getRegisteredFeatures(refreshType: String, promise: Promise) = launch {
        try {
            val features =  when (refreshType) {
                "all" -> allRegisteredFeatures()
                "deviceSync" -> allRegisteredFeatures().filter { it.refreshOnDeviceSync }
                "homePageLoad" -> allRegisteredFeatures().filter { it.refreshOnHomePageLoad }
                else -> throw FeatureGatingNativeModuleException.InvalidReactArgumentsException("Refresh type $refreshType is invalid")
            }
            promise.resolve(Arguments.fromList(features.map { it.feature } ))
        } catch (e: Exception) {
            promise.reject(FEATURE_GATING_NATIVE_EXCEPTION, e)
        }
    }

    /**
     * Merges the manifest's grouped lists into one list, keeping the order of the groups and any
     * duplicates.
     */
    internal suspend fun allRegisteredFeatures (): List<Feature> =
        featureManifest.getRegisteredFeatures().values.flatten()

    /**
     * Each entry must be a map with a string under name and an optional numeric
     * refreshIntervalInMins. For example, [{name: "a", refreshIntervalInMins: 30}, {name: "b"}]
     * gives FeatureTreatmentRequest("a", 30) followed by FeatureTreatmentRequest("b").
     */
    private fun buildFeatureTreatmentInputList(
        input: ReadableArray
    ): List<FeatureTreatmentRequest> {
        val result = mutableListOf<FeatureTreatmentRequest>()

        // The first invalid entry aborts the whole list, so no partial list reaches the client.
        for (i in 0 until input.size()) {
            val feature = input.getMap(i) ?: throw FeatureGatingNativeModuleException.InvalidFeatureDataException(
                "Feature Input should be a dictionary containing `$FEATURE_NAME_KEY` and `$REFRESH_INTERVAL_KEY`"
            )
            val featureName = feature.getString(FEATURE_NAME_KEY)
                ?: throw FeatureGatingNativeModuleException.InvalidFeatureDataException(
                        "Input must have the property `$FEATURE_NAME_KEY`, but has value $feature"
                )
            // Without the key, the constructor's own default interval applies.
            if (feature.hasKey(REFRESH_INTERVAL_KEY)) {
                if (feature.getType(REFRESH_INTERVAL_KEY) != ReadableType.Number) {
                    throw FeatureGatingNativeModuleException.InvalidFeatureDataException(
                        "`$REFRESH_INTERVAL_KEY` should be a number. Provided value ${feature.getString(
                            REFRESH_INTERVAL_KEY
                        )}"
                    )
                }
                val refreshIntervalInMinutes = feature.getInt(REFRESH_INTERVAL_KEY)

                result.add(
                    FeatureTreatmentRequest(featureName, refreshIntervalInMinutes)
                )
            } else {
                result.add(
                    FeatureTreatmentRequest(featureName)
                )
            }

        }
        return result
    }

    /**
     * JavaScript subscribers to FEATURE_STATUS_CHANGED_EVENT receive one event per feature, with a
     * payload of featureName and treatment.
     */
    private fun handleNewFeature(
        featureName: String,
        treatment: String
    ) {
        val params = Arguments.createMap().apply {
            putString("featureName", featureName)
            putString("treatment", treatment)
        }

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(FEATURE_STATUS_CHANGED_EVENT, params)
    }

    /**
     * These strings are shared with the JavaScript side as input keys, result keys, the event name
     * and Promise rejection codes. Changing one breaks callers that match on it.
     */
    companion object {
        private final val TAG = "FeatureGatingNativeModule"
        private final val REFRESH_INTERVAL_KEY = "refreshIntervalInMins"
        private final val FEATURE_NAME_KEY = "name"
        private final val FEATURE_STATUS_CHANGED_EVENT = "FEATURE_STATUS_CHANGED_EVENT"
        private final val FEATURE_NOTIFICATION_FAILED_EXCEPTION =
            "FeatureNotificationRegisterException"
        private final val FEATURE_GATING_NATIVE_EXCEPTION = "FeatureGatingNativeModuleException"
        private final val FEATURE_GATING_CLIENT_EXCEPTION = "FeatureGatingClientException"
        private final val TREATMENTS_KEY = "treatmentData"
        private final val SOURCE_KEY = "source"
    }

}
