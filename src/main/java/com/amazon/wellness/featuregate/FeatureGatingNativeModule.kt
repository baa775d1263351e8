/*
 * Exposes a feature-gating client to JavaScript as a React Native module named "FeatureGating".
 * Each exposed method launches a coroutine on the module's scope, awaits the deferred client, and
 * then either resolves the promise with a value converted to bridge maps and arrays or rejects it
 * with an error code string. The manifest loader supplies the feature lists through
 * allRegisteredFeatures, and the refresh and listing methods filter them by refresh type.
 * Registering for notifications keeps at most one update listener attached at a time, and that
 * listener sends each treatment it receives to JavaScript as a device event.
 */
package com.amazon.wellness.featuregate

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.featuregating.FeatureGatingClient
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchRequest
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchResult
import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest
import com.amazon.wellness.platform.featuregating.RefreshFeatureTreatmentsRequest
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.modules.core.DeviceEventManagerModule
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * This is a native module for the feature gating client.
 */
class FeatureGatingNativeModule(
    val reactContext: ReactApplicationContext,
    val fgsClient: Deferred<FeatureGatingClient>,
    val featureManifest: FeatureGatingManifestLoader
) : ScopedReactModule(reactContext, Dispatchers.Default) {
    /**
     * Holds the listener last registered with the client, so the next registration can remove it
     * first. It is only read and written inside the single-thread registration context, so
     * concurrent register calls cannot interleave the remove, add and assign steps.
     */
    var currentFeatureNotificationListener: ((FeatureTreatmentBatchResult) -> Unit)? = null

    @ReactMethod
    fun onFeatureNotificationListenerRegistered(promise: Promise) = launch {
        // A new listener is built on every call. For a Success batch it passes each key and
        // treatment pair to handleNewFeature, so a batch of {"x" to "T1"} emits one event. Any
        // other result kind throws from inside the listener, on whatever thread the client uses to
        // call it.
        val featureTreatmentListener = { result: FeatureTreatmentBatchResult ->
            when (result) {
                is FeatureTreatmentBatchResult.Success -> {
                    result.response.treatments.forEach { (key, treatment) ->
                        handleNewFeature(key, treatment)
                    }
                }

                else -> throw IllegalStateException("Unexpected type of sealed class returned $result")
            }
            Unit
        }

        // Listener registration runs within a single threaded context
        launch(notificationListenerRegisterContext) {
            try {
                // Configurations whose feature is null are dropped, and the set merges duplicates
                // that appear under more than one manifest group.
                val allRegisteredFeatures = allRegisteredFeatures()
                    .mapNotNull { it.feature }
                    .toSet()
                // The previous listener is removed first, so repeated registrations do not stack
                // listeners that would each emit the same update.
                currentFeatureNotificationListener?.let { listener ->
                    fgsClient.await().removeFeatureTreatmentUpdateListener(listener)
                }
                fgsClient.await()
                    .addFeatureTreatmentUpdateListener(
                        listener = featureTreatmentListener,
                        features = allRegisteredFeatures
                    )
                // The field is assigned only after the add succeeds, so a failed add leaves it
                // holding the earlier listener.
                currentFeatureNotificationListener = featureTreatmentListener
                promise.resolve(null)
            } catch (ex: Exception) {
                promise.reject(FEATURE_NOTIFICATION_FAILED_EXCEPTION, ex)
            }
        }
    }

    @ReactMethod
    fun getFeatureTreatments(request: ReadableMap, promise: Promise) = launch {
        try {
            // "features" must be an array of maps. If it is missing, MissingFeaturesException is
            // thrown, and the promise is rejected with the native-module code.
            val identifierSet = request.getArray("features")
                ?: throw FeatureGatingNativeModuleException.MissingFeaturesException(request)
            val featureTreatmentBatchResult = fgsClient.await()
                .retrieveFeatureTreatments(
                    FeatureTreatmentBatchRequest(
                        buildFeatureTreatmentInputList(
                            identifierSet
                        )
                    )
                )
            when (featureTreatmentBatchResult) {
                is FeatureTreatmentBatchResult.Success -> {
                    // The promise resolves with {source: <treatment source>, treatmentData:
                    // {featureName: treatment}}. The inner map is filled first and then attached
                    // through also, where this still refers to the outer map.
                    val responseObject = Arguments.createMap().apply {
                        putString(SOURCE_KEY, featureTreatmentBatchResult.response.treatmentSource.source)
                        Arguments.createMap().apply {
                            featureTreatmentBatchResult.response.treatments.forEach() { treatment ->
                                this.putString(
                                    treatment.key,
                                    treatment.value
                                )
                            }
                        }.also {
                            this.putMap(TREATMENTS_KEY, it)
                        }
                    }
                    promise.resolve(responseObject)
                }

                is FeatureTreatmentBatchResult.SuccessWithProblems -> {
                    // A partial result resolves with the same shape as Success, and the problems
                    // themselves are not passed to JavaScript.
                    val responseObject = Arguments.createMap().apply {
                        putString(SOURCE_KEY, featureTreatmentBatchResult.response.treatmentSource.source)
                        Arguments.createMap().apply {
                            featureTreatmentBatchResult.response.treatments.forEach() { treatment ->
                                this.putString(
                                    treatment.key,
                                    treatment.value
                                )
                            }
                        }.also {
                            this.putMap(TREATMENTS_KEY, it)
                        }
                    }
                    promise.resolve(responseObject)
                }

                is FeatureTreatmentBatchResult.Failure -> {
                    // A client-reported failure is logged, and the promise is rejected with the
                    // error's description string rather than with an exception object.
                    AxleLog.error(
                        TAG, "Exception while retrieving treatments. Details: " +
                            "${featureTreatmentBatchResult.error.description()}"
                    )
                    promise.reject(
                        FEATURE_GATING_CLIENT_EXCEPTION, featureTreatmentBatchResult.error.description()
                    )
                }
            }
        } catch (ex: FeatureGatingNativeModuleException) {
            // Validation errors thrown by this module get the native-module code. Any other
            // exception, such as one thrown while awaiting or calling the client, falls through to
            // the next catch and gets the client code.
            promise.reject(FEATURE_GATING_NATIVE_EXCEPTION, ex)
        } catch (ex: Exception) {
            promise.reject(FEATURE_GATING_CLIENT_EXCEPTION, ex)
        }
    }

    @ReactMethod
    fun refreshFeatureTreatments(refreshType: String, promise: Promise) = launch {
        try {
            // refreshType must be "all", "deviceSync" or "homePageLoad". The last two keep only
            // configurations whose matching flag is true, and any other string rejects with the
            // native-module code.
            val featureConfigurationsForRefreshType = when (refreshType) {
                "all" -> allRegisteredFeatures()
                "deviceSync" -> allRegisteredFeatures().filter { it.refreshOnDeviceSync }
                "homePageLoad" -> allRegisteredFeatures().filter { it.refreshOnHomePageLoad }
                else -> throw FeatureGatingNativeModuleException.InvalidReactArgumentsException(
                    "Refresh type $refreshType is invalid",
                )
            }

            // Null features are dropped and duplicates are merged before the request is sent. The
            // promise resolves with null only after the client call returns.
            fgsClient.await()
                .refreshFeatureTreatments(
                    RefreshFeatureTreatmentsRequest(
                        featureConfigurationsForRefreshType.mapNotNull { it.feature }.toSet()
                    )
                )
            promise.resolve(null)
        } catch (exception: Exception) {
            promise.reject(FEATURE_GATING_NATIVE_EXCEPTION, exception)
        }
    }

    @ReactMethod
    fun canInvokeServiceCall(promise: Promise) = launch {
        promise.resolve(fgsClient.await().canInvokeServiceCall())
    }

    @ReactMethod
    fun getRegisteredFeatures(refreshType: String, promise: Promise) = launch {
        try {
            when (refreshType) {
                "all" -> allRegisteredFeatures()
                "deviceSync" -> allRegisteredFeatures().filter { it.refreshOnDeviceSync }
                "homePageLoad" -> allRegisteredFeatures().filter { it.refreshOnHomePageLoad }
                else -> throw FeatureGatingNativeModuleException.InvalidReactArgumentsException(
                    "Refresh type $refreshType is invalid",
                )
            }.let {
                // Unlike the refresh path, this list keeps null features and duplicates as they
                // appear in the manifest, so the JavaScript array may contain null entries.
                promise.resolve(Arguments.fromList(it.map { it.feature }))
            }
        } catch (exception: Exception) {
            promise.reject(FEATURE_GATING_NATIVE_EXCEPTION, exception)
        }
    }

    @ReactMethod
    fun getServiceOpaqueContext(promise: Promise) = launch {
        AxleLog.debug(TAG, "New request for opaque FGS context")
        try {
            fgsClient.await()
                .getServiceOpaqueContext()
                .let {
                    promise.resolve(it)
                }
        } catch (ex: Exception) {
            // Only the exception message is passed to reject, so JavaScript receives the text
            // without the exception itself.
            promise.reject(FEATURE_GATING_CLIENT_EXCEPTION, ex.message)
        }
    }

    /**
     * The manifest yields a map from groups to configuration lists, or null. A null result becomes
     * an empty map, so callers get an empty list rather than a failure.
     */
    internal suspend fun allRegisteredFeatures() = featureManifest
        .getRegisteredFeatures()
        .orEmpty()
        .values
        .flatten()

    /**
     * Each array entry becomes one request, in order. The first invalid entry throws
     * InvalidFeatureDataException, which aborts the whole batch before the client is called.
     */
    private fun buildFeatureTreatmentInputList(features: ReadableArray)
        : List<FeatureTreatmentRequest> {
        val processedFeatures = mutableListOf<FeatureTreatmentRequest>()

        for (i in 0 until features.size()) {
            val feature = features.getMap(i)
                ?: throw FeatureGatingNativeModuleException.InvalidFeatureDataException(
                    "Feature Input should be a dictionary containing `name` and `refreshIntervalInMins`",
                )

            val name = feature.getString(FEATURE_NAME_KEY)
                ?: throw FeatureGatingNativeModuleException.InvalidFeatureDataException(
                    "Input must have the property `$FEATURE_NAME_KEY`, but has value $feature",
                )

            // The refresh interval is optional. For example, {name: "a", refreshIntervalInMins:
            // 30} gives FeatureTreatmentRequest("a", 30), while {name: "a"} uses the
            // single-argument constructor.
            val processed = if (feature.hasKey(REFRESH_INTERVAL_KEY)) {
                if (feature.getType(REFRESH_INTERVAL_KEY) != ReadableType.Number) {
                    throw FeatureGatingNativeModuleException.InvalidFeatureDataException(
                        "`$REFRESH_INTERVAL_KEY` should be a number. Provided value ${feature.getString(
                            REFRESH_INTERVAL_KEY,
                        )}",
                    )
                }
                FeatureTreatmentRequest(name, feature.getInt(REFRESH_INTERVAL_KEY))
            } else {
                FeatureTreatmentRequest(name)
            }

            processedFeatures.add(processed)
        }
        return processedFeatures
    }

    /**
     * Called by the registered listener for each updated feature. For ("x", "T1") it emits
     * FEATURE_STATUS_CHANGED_EVENT with {featureName: "x", treatment: "T1"} through the device
     * event emitter.
     */
    internal fun handleNewFeature(featureName: String, treatment: String) {
        val receivedUpdate = Arguments.createMap().apply {
            putString("featureName", featureName)
            putString("treatment", treatment)
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(FEATURE_STATUS_CHANGED_EVENT, receivedUpdate)
    }

    /**
     * JavaScript looks the module up under this name.
     */
    override fun getName() = "FeatureGating"

    /**
     * The three exception constants are the code strings JavaScript receives on rejected promises.
     * The other keys must match the field names the JavaScript side reads and sends.
     */
    companion object {
        private const val TAG = "FeatureGatingNativeModule"
        private const val TREATMENTS_KEY = "treatmentData"
        private const val REFRESH_INTERVAL_KEY = "refreshIntervalInMins"
        private const val SOURCE_KEY = "source"
        private const val FEATURE_NAME_KEY = "name"
        private const val FEATURE_STATUS_CHANGED_EVENT = "FEATURE_STATUS_CHANGED_EVENT"
        private const val FEATURE_NOTIFICATION_FAILED_EXCEPTION = "FeatureNotificationRegisterException"
        private const val FEATURE_GATING_CLIENT_EXCEPTION = "FeatureGatingClientException"
        private const val FEATURE_GATING_NATIVE_EXCEPTION = "FeatureGatingNativeModuleException"
    }

    /**
     * A single dedicated thread, created when the module is constructed and shared by all
     * registration calls, which serializes the steps that swap the update listener.
     */
    internal val notificationListenerRegisterContext = newSingleThreadContext("notificationListenerRegisterContext")
}
