/*
 * Resolves a treatment string for each requested feature name by falling through four sources in
 * order: stored values still inside each request's refresh interval, stale stored values, the
 * treatment retriever, and manifest defaults. Before any retriever call, canInvokeServiceCall
 * checks build flags and weblab treatments. When retriever calls are not allowed, pre-rollover
 * values from the manifest are returned instead. Retriever results on the main path go through
 * handleFeatureTreatmentCacheUpdate, which snapshots the store, writes the new values with one
 * timestamp and then notifies registered listeners of changed values only. The store and weblab
 * client are Deferred, so each use suspends until they are ready.
 */
package com.amazon.wellness.platform.featuregating

import android.content.Context

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.features.types.axleplatformfeatures.Feature
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.withContext
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.coroutines.launchInstrumented
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.manifest.PlatformLifecycleHandler
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.wellness.platform.weblab.IAxleWeblab

import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.stream.Collectors

import kotlinx.coroutines.Deferred

/**
 * This is the Axle implementation of the FeatureGatingClient APIs for Android clients.
 * The default treatment from the manifest is used when treatment retrieval fails.
 */
class AxleFeatureGatingClient : FeatureGatingClient {
    /**
     * The metric names label the events and decorate blocks below. The three weblab names are only
     * passed to getTreatmentAndRecordTrigger, and their results are compared with fixed treatment
     * strings.
     */
    companion object {
        private const val TAG = "FeatureGatingClient"
        private const val FEATURE_TREATMENT_CACHE_HIT_METRIC = "featureTreatmentCacheHit"
        private const val FEATURE_TREATMENT_CACHE_RETRIEVAL_METRIC =
            "featureTreatmentCacheRetrieval"
        private const val FEATURE_TREATMENT_CACHE_UPDATE_METRIC =
            "featureTreatmentCacheUpdate"
        private const val FEATURE_TREATMENT_EXPIRED_CACHE_HIT_METRIC =
            "featureTreatmentExpiredCacheHit"
        private const val FEATURE_TREATMENT_MISSING_IN_MANIFEST =
            "featureTreatmentMissingInManifest"
        private const val FEATURE_TREATMENT_MAX_TTL_HIT_METRIC = "featureTreatmentMaxTtlHit"
        private const val FEATURE_TREATMENT_UPDATE_NOTIFICATION_METRIC =
            "featureUpdateNotification"
        private const val FEATURE_TREATMENT_REFRESH_ERROR_METRIC = "featureTreatmentsRefreshError"
        private const val SHADOW_MODE_WEBLAB_NAME = "PLATFORM_AXLE_348020"
        private const val RELEASE_BUILD_WEBLAB_NAME = "PLATFORM_AXLE_346039"
        private const val WEBLAB_NAME = "PLATFORM_AXLE_332041"
    }

    private val featureManifestLoader: FeatureGatingManifestLoader
    private val treatmentRetriever: FeatureTreatmentRetriever
    /**
     * This is awaited on every read and write, so cache work suspends until the store has been
     * produced.
     */
    private val treatmentStore: Deferred<FeatureTreatmentStore>
    private val metrics: ServiceMetrics
    private val authentication: Authentication
    private val buildInfo: BuildInfo
    /**
     * This is awaited separately in canInvokeServiceCall and refreshFeatureTreatments; each await
     * after the first returns the same completed client.
     */
    private val weblabDeferred: Deferred<IAxleWeblab>

    /**
     * Takes every collaborator directly. The build info and weblab client default to the current
     * build and the lifecycle handler's deferred client.
     */
    constructor (
        featureManifestLoader: FeatureGatingManifestLoader,
        treatmentRetriever: FeatureTreatmentRetriever,
        treatmentStore: Deferred<FeatureTreatmentStore>,
        metrics: ServiceMetrics,
        authentication: Authentication,
        buildInfo: BuildInfo = BuildInfo.current(),
        weblabDeferred: Deferred<IAxleWeblab> = PlatformLifecycleHandler.getDeferredWeblabClient()
    ) {
        this.featureManifestLoader = featureManifestLoader
        this.treatmentRetriever = treatmentRetriever
        this.treatmentStore = treatmentStore
        this.metrics = metrics
        this.authentication = authentication
        this.buildInfo = buildInfo
        this.weblabDeferred = weblabDeferred
    }

    /**
     * Builds the metrics and Authentication from the context and uses the shared store, then
     * delegates to the full constructor with its default build info and weblab client.
     */
    constructor (
        context: Context,
        treatmentRetriever: FeatureTreatmentRetriever,
        featureManifestLoader: FeatureGatingManifestLoader = FeatureGatingManifestLoader(context)
    ) : this(
        featureManifestLoader,
        treatmentRetriever,
        FeatureGatingShared.getFeatureTreatmentStore(),
        createServiceMetrics(context, "FeatureGating"),
        Authentication(context)
    )

    /**
     * The checks run in a fixed order. On a store build, a "C" result for WEBLAB_NAME blocks calls
     * whatever else is true. Any non-release build is then allowed. A release build is blocked
     * only when the release weblab also returns "C". For example, a store release build with "T1"
     * and then "C" returns false.
     */
    override suspend fun canInvokeServiceCall(): Boolean {
        if(buildInfo.isStoreBuild) {
            if(weblabDeferred.await().getTreatmentAndRecordTrigger(WEBLAB_NAME).equals("C")) {
                return false;
            }
        }
        if (!buildInfo.isReleaseBuild) {
            // Non-release builds can always make service calls
            return true;
        }
        return !weblabDeferred.await().getTreatmentAndRecordTrigger(RELEASE_BUILD_WEBLAB_NAME)
            .equals("C")
    }

    /**
     * Retrieves the treatments for the given features from the cache or the treatment service.
     * When service calls are not allowed, the pre-rollover treatments from the manifest are returned.
     *
     * @param request The batch request.
     * @return The batch result.
     */
    override suspend fun retrieveFeatureTreatments(request: FeatureTreatmentBatchRequest): FeatureTreatmentBatchResult {
        // The gate is evaluated on every call, so a weblab change takes effect without rebuilding
        // the client.
        if (canInvokeServiceCall()) {
            val result = metrics.decorate("retrieveFeatureTreatments") {
                withContext(featureGatingClientContext) {
                    retrieveFeatureTreatmentsImpl(request)
                }
            }
            // A result with problems carries last-known or default values. A background retry of
            // those features is launched, and the caller gets the result now without waiting for
            // it. A successful retry updates the store, so later calls can be served from the
            // cache.
            if (result is FeatureTreatmentBatchResult.SuccessWithProblems) {
                GlobalScope.launchInstrumented(
                    TAG + ".retrieveTreatmentsFromServiceOrDefault"
                ) {
                    retrieveTreatmentsFromServiceOrDefault(result.response.problematicFeatures)
                }
            }
            return result
        } else {
            // Only names matter for the manifest lookup; refresh intervals are ignored on this
            // path.
            val inputFeatures =
                request.features.stream().map { it.name }.collect(Collectors.toSet())
            // A MissingFeaturesError thrown here is not caught, so it reaches the caller instead
            // of becoming a Failure result.
            val preRolloverTreatmentsFromManifest =
                retrievePreRolloverTreatmentsFromManifest(inputFeatures)
            return FeatureTreatmentBatchResult.Success(
                FeatureTreatmentBatchResponse(
                    TreatmentSource.DEFAULT, preRolloverTreatmentsFromManifest
                )
            )
        }
    }

    /** Retrieves the latest treatments for the given features from the treatment service
     * and updates the cache. If retrieval fails, the error is logged, recorded and rethrown.
     *
     * @param request The refresh request.
     */
    override suspend fun refreshFeatureTreatments(request: RefreshFeatureTreatmentsRequest) {
        // With nobody logged in, nothing is fetched, stored or reported.
        if (!authentication.isPersonLoggedIn()) {
            return;
        }

        // The shadow fetch runs before the gate and is launched in the background. Its result is
        // discarded, so it never touches the store or listeners, and it can run even when the main
        // refresh below is gated off.
        if (buildInfo.isStoreBuild) {
            if (weblabDeferred.await().getTreatmentAndRecordTrigger(SHADOW_MODE_WEBLAB_NAME)
                .equals("T1")) {
                GlobalScope.launchInstrumented(TAG + ".refreshFeatureTreatmentsShadowMode") {
                    treatmentRetriever.retrieveTreatments(request.features.map { it.name }.toSet())
                }
            }
        }

        // A refresh that is gated off returns quietly, just like the logged-out case, so callers
        // cannot tell a skipped refresh from a finished one.
        if (!canInvokeServiceCall()) {
            return;
        }
        // Only FeatureGatingClientException is logged and counted. It is rethrown afterwards, and
        // any other exception passes through unrecorded.
        try {
            metrics.decorate("refreshFeatureTreatments") {
                withContext(featureGatingClientContext) {
                    val treatments =
                        treatmentRetriever.retrieveTreatments(request.features.map { it.name }.toSet())
                    // The store is written and listeners are notified on this coroutine, so the
                    // refresh completes only after notification.
                    handleFeatureTreatmentCacheUpdate(treatments)
                }
            }
        } catch (e: FeatureGatingClientException) {
            AxleLog.error(TAG, "refreshFeatureTreatments failed:", e)
            metrics.event(
                FEATURE_TREATMENT_REFRESH_ERROR_METRIC
            ) { evt: MetricEvent -> evt.addCounter("Error", 1.0)
            }
            throw e
        }
    }

    override fun addFeatureTreatmentUpdateListener(
        listener: (FeatureTreatmentBatchResult) -> Unit,
        features: Set<String>
    ) {
        // Listeners are held by the shared manager rather than by this instance, so they are
        // notified by any client that runs handleFeatureTreatmentCacheUpdate.
        FeatureTreatmentUpdateListenerManager.put(listener, features)
    }

    override fun removeFeatureTreatmentUpdateListener(listener: (FeatureTreatmentBatchResult) -> Unit) {
        // Removal goes by the function reference, so callers must pass the same lambda instance
        // they registered.
        FeatureTreatmentUpdateListenerManager.remove(listener)
    }

    /**
     * Expiry is ignored here: stale stored values are returned as they are, and names with no
     * stored entry are simply absent from the map.
     */
    suspend fun retrieveCurrentCachedFeatureTreatments(
        request: FeatureTreatmentBatchRequest
    ): Map<String, String> {
        return when(val cacheData = retrieveTreatmentsFromCache(request.features)) {
            is FeatureTreatmentCacheData.ValidCacheData -> cacheData.treatmentMap
            is FeatureTreatmentCacheData.CacheDataWithProblems -> cacheData.treatmentMap
        }
    }

    private suspend fun retrieveFeatureTreatmentsImpl(request: FeatureTreatmentBatchRequest):
        FeatureTreatmentBatchResult {
        // The waterfall: cache > last known cache > service > manifest.
        return when (val cacheData = retrieveTreatmentsFromCache(request.features)) {
            is FeatureTreatmentCacheData.ValidCacheData -> {
                val cachedFeatures = cacheData.treatmentMap.keys
                val inputFeatures = request.features.map { it.name }.toSet()
                val cachedTreatments = cacheData.treatmentMap
                // Set equality on names means any name without a stored entry sends the request to
                // the service. For example, a request for {a, b} with only {a} stored takes the
                // else branch.
                val areAllInputFeaturesInCache = inputFeatures == cachedFeatures
                if (areAllInputFeaturesInCache) {
                    metrics.event(
                        FEATURE_TREATMENT_CACHE_HIT_METRIC
                    ) { evt: MetricEvent ->
                        evt.addCounter("Success", 1.0)
                    }
                    AxleLog.info(TAG, "Treatments returned from cache: $cacheData")
                    return FeatureTreatmentBatchResult.Success(
                        FeatureTreatmentBatchResponse(TreatmentSource.CACHE, cachedTreatments)
                    )
                } else {
                    AxleLog.info(
                        TAG,
                        "One or more treatments not found in cache. Missing feature list:  " +
                            (inputFeatures - cachedFeatures)
                    )
                    metrics.event(
                        FEATURE_TREATMENT_CACHE_HIT_METRIC
                    ) { evt: MetricEvent -> evt.addCounter("Success", 0.0) }
                    // The whole request is refetched, not just the missing names, so the features
                    // that were found are refreshed too.
                    return retrieveTreatmentsFromServiceOrDefault(
                        request.features.stream().collect(Collectors.toSet())
                    )
                }
            }
            is FeatureTreatmentCacheData.CacheDataWithProblems -> {
                val cachedFeatures = cacheData.treatmentMap.keys
                val inputFeatures = request.features.map { it.name }.toSet()
                val lastKnownTreatments = cacheData.treatmentMap
                val areAllInputFeaturesInCache = inputFeatures == cachedFeatures

                // If treatments expired more than maxCacheTtlDays
                val expired = (System.currentTimeMillis() - cacheData.earliestExpiredDate.time) >
                    TimeUnit.DAYS.toMillis(maxCacheTtlDays)
                // Going past the maximum TTL only logs and counts here. Whether stale values are
                // served is decided in the branch below.
                if (expired) {
                    val expiredFeatureList =
                        cacheData.problematicFeatures.map { it.name }.toSet()
                    AxleLog.info(
                        TAG,
                        "One or more treatments past the max allowed TTL. Expired feature list: " +
                            expiredFeatureList
                    )
                    metrics.event(
                        FEATURE_TREATMENT_MAX_TTL_HIT_METRIC
                    ) { evt: MetricEvent ->
                        evt.addCounter("Error", 1.0)
                    }
                }
                // Missing names are counted as a failed expired-cache hit and fall through to the
                // service.
                if (!areAllInputFeaturesInCache) {
                    AxleLog.info(
                        TAG,
                        "One or more treatments not found in cache. Missing feature list:  " +
                            (inputFeatures - cachedFeatures)
                    )
                    metrics.event(
                        FEATURE_TREATMENT_EXPIRED_CACHE_HIT_METRIC
                    ) { evt: MetricEvent ->
                        evt.addCounter("Success", 0.0)
                    }
                } else if (areAllInputFeaturesInCache && !expired) {
                    metrics.event(
                        FEATURE_TREATMENT_EXPIRED_CACHE_HIT_METRIC
                    ) { evt: MetricEvent ->
                        evt.addCounter("Success", 1.0)
                    }
                    return FeatureTreatmentBatchResult.SuccessWithProblems(
                        FeatureTreatmentBatchResponseWithExpiries(
                            TreatmentSource.LAST_KNOWN,
                            lastKnownTreatments,
                            cacheData.problematicFeatures
                        )
                    )
                }
                // This is reached for missing names, or when every name is stored but too old. The
                // second case records no expired-cache-hit event.
                return retrieveTreatmentsFromServiceOrDefault(
                    request.features.stream().collect(Collectors.toSet())
                )
            }
        }
    }

    private suspend fun retrieveTreatmentsFromServiceOrDefault(
        inputFeatures: Set<FeatureTreatmentRequest>
    ): FeatureTreatmentBatchResult {

        val inputFeatureIds = inputFeatures.stream()
            .map { it.name }
            .collect(Collectors.toSet())
        try {
            // A partial answer is still written to the store before the completeness check.
            val serviceTreatments = treatmentRetriever.retrieveTreatments(inputFeatureIds)
            handleFeatureTreatmentCacheUpdate(serviceTreatments)
            // When the returned keys differ from the request, the whole request falls back to the
            // manifest instead of merging. For example, a request for {a, b} with only {a}
            // returned stores a, but answers both from manifest defaults.
            if (serviceTreatments.keys == inputFeatureIds) {
                return FeatureTreatmentBatchResult.Success(
                    FeatureTreatmentBatchResponse(TreatmentSource.SERVICE, serviceTreatments)
                )
            }
        } catch (e: FeatureGatingClientException) {
            // Service failed, get defaults from manifest
        }

        // Service did not return treatments for all features
        // Get defaults from manifest
        try {
            // Every input feature is marked problematic, so the background retry in
            // retrieveFeatureTreatments asks the service for all of them again.
            val featureManifestTreatments = retrieveTreatmentsFromManifest(inputFeatureIds)

            return FeatureTreatmentBatchResult.SuccessWithProblems(
                FeatureTreatmentBatchResponseWithExpiries(
                    TreatmentSource.DEFAULT,
                    featureManifestTreatments, inputFeatures
                )
            )
        } catch (e: FeatureGatingManifestLoaderException) {
            // Do nothing
        }
        // Reached only when the manifest also lacks at least one requested name.
        return FeatureTreatmentBatchResult.Failure(
            FeatureGatingClientException.ServiceError(
                "Features " + inputFeatureIds +
                    " could not be retrieved from service nor manifest."
            )
        )
    }

    // Used when service calls are not allowed; returns the pre-rollover treatments from the manifest
    private suspend fun retrievePreRolloverTreatmentsFromManifest(
        inputFeatures: Set<String>
    ): Map<String, String> {
        // All feature lists in the manifest are flattened and matched by name. If a name appears
        // more than once, the entry written last wins, and the iteration order of the collected
        // set is unspecified.
        val featureManifest = featureManifestLoader.getRegisteredFeatures()
        val preRolloverFeatures =
            featureManifest.values.parallelStream().flatMap { it.stream() }
                .filter { inputFeatures.contains(it.feature) }
                .collect(Collectors.toSet())

        val preRolloverTreatmentsFromManifest = mutableMapOf<String, String>()

        preRolloverFeatures.forEach { preRolloverFeatureTreatment: Feature ->
            preRolloverTreatmentsFromManifest[preRolloverFeatureTreatment.feature] =
                preRolloverFeatureTreatment.preRolloverTreatment
        }

        // A partial match is treated as a failure: no treatments are returned, and the missing
        // names are reported in the exception.
        val areAllInputFeaturesPresent = preRolloverTreatmentsFromManifest.keys == inputFeatures

        if (areAllInputFeaturesPresent) {
            return preRolloverTreatmentsFromManifest
        } else {
            metrics.event(
                FEATURE_TREATMENT_MISSING_IN_MANIFEST
            ) { evt: MetricEvent -> evt.addCounter("Error", 1.0) }
            throw FeatureGatingManifestLoaderException.MissingFeaturesError(
                "Features in " + (inputFeatures - preRolloverTreatmentsFromManifest.keys) +
                    " are missing in the manifest"
            )
        }
    }


    private suspend fun retrieveTreatmentsFromManifest(
        inputFeatures: Set<String>
    ): Map<String, String> {
        // This mirrors the pre-rollover lookup but reads defaultTreatment. The same rules apply:
        // duplicate names resolve in unspecified order, and any missing name throws.
        val featureManifest = featureManifestLoader.getRegisteredFeatures()
        val manifestFeatures =
            featureManifest.values.parallelStream().flatMap { it.stream() }
                .filter { inputFeatures.contains(it.feature) }
                .collect(Collectors.toSet())

        val manifestTreatments = mutableMapOf<String, String>()

        manifestFeatures.forEach { manifestFeature: Feature ->
            manifestTreatments[manifestFeature.feature] = manifestFeature.defaultTreatment
        }

        val areAllInputFeaturesPresent = manifestTreatments.keys == inputFeatures

        if (areAllInputFeaturesPresent) {
            return manifestTreatments
        } else {
            metrics.event(
                FEATURE_TREATMENT_MISSING_IN_MANIFEST
            ) { evt: MetricEvent -> evt.addCounter("Error", 1.0) }
            throw FeatureGatingManifestLoaderException.MissingFeaturesError(
                "Features in " + (inputFeatures - manifestTreatments.keys) +
                    " are missing in the manifest"
            )
        }
    }

    private suspend fun retrieveTreatmentsFromCache(
        features: List<FeatureTreatmentRequest>
    ): FeatureTreatmentCacheData {
        return metrics.decorate(FEATURE_TREATMENT_CACHE_RETRIEVAL_METRIC) {
            val now = Date()
            var featureExpired = false
            val featureTreatmentMap = mutableMapOf<String, String>()
            // The earliest expiry starts at now, so only entries that have already expired can
            // lower it.
            var earliestExpiredDate = now
            val problematicFeatures = mutableSetOf<FeatureTreatmentRequest>()
            // Each request is checked on its own interval. For example, a value stored at 10:00
            // with a 30-minute interval expires at 10:30, so a check at 10:45 marks it problematic
            // and keeps its value in the map.
            for (featureTreatmentRequest in features) {
                val treatmentUpdateInfo =
                    treatmentStore.await().retrieve(
                        featureTreatmentRequest.name
                    )
                // An absent entry marks the result as having problems and pins the earliest expiry
                // to the epoch. It is added to neither the map nor problematicFeatures, so callers
                // detect it only through the name comparison.
                if (treatmentUpdateInfo == null) {
                    featureExpired = true
                    earliestExpiredDate = Date(0)
                } else {
                    val expiredDate = Date(
                        treatmentUpdateInfo.updatedTime.time +
                            featureTreatmentRequest.refreshIntervalInMins * 60 * 1000
                    )
                    featureTreatmentMap[featureTreatmentRequest.name] =
                        treatmentUpdateInfo.treatment
                    if (expiredDate.before(now)) {
                        if (expiredDate.before(earliestExpiredDate)) {
                            earliestExpiredDate = expiredDate
                        }
                        featureExpired = true;
                        problematicFeatures.add(featureTreatmentRequest)
                    }
                }
            }
            // Any absent or expired entry yields CacheDataWithProblems; only a fully fresh lookup
            // yields ValidCacheData.
            return@decorate if (featureExpired) {
                FeatureTreatmentCacheData.CacheDataWithProblems(
                    featureTreatmentMap,
                    earliestExpiredDate, problematicFeatures
                )
            } else {
                FeatureTreatmentCacheData.ValidCacheData(featureTreatmentMap)
            }
        }
    }

    private suspend fun handleFeatureTreatmentCacheUpdate(
        updateTreatmentMap: Map<String, String>
    ) {
        // Requests are built from the names alone, and the snapshot read below uses the map
        // regardless of expiry, so the request's refresh interval has no effect.
        val request = FeatureTreatmentBatchRequest(
            updateTreatmentMap.entries.stream()
                .map { entry -> FeatureTreatmentRequest(entry.key) }
                .collect(Collectors.toList())
        )
        // The snapshot must be taken before the write. Read afterwards, it would equal the new
        // values and no listener would ever be notified.
        val originalCacheData =
            retrieveCurrentCachedFeatureTreatments(request)
        metrics.decorate(FEATURE_TREATMENT_CACHE_UPDATE_METRIC) {
            val date = Date()
            // All entries share one timestamp, so they expire together for equal refresh
            // intervals. The edits take effect only when apply is called.
            val editor = treatmentStore.await().edit()
            updateTreatmentMap.forEach { (name, treatment) ->
                editor.save(name, treatment, date)
            }
            editor.apply()
        }
        metrics.decorate(FEATURE_TREATMENT_UPDATE_NOTIFICATION_METRIC) {
            // Each listener gets only its own features whose value changed. A name with no stored
            // value before counts as changed. Listeners whose features are all unchanged are not
            // called at all.
            FeatureTreatmentUpdateListenerManager.getAll().entries.stream()
                .forEach { (listener, features) ->
                    // Notify each listener about the treatments of its features that changed
                    val updatedTreatments = updateTreatmentMap.filter { (feature, treatment) ->
                        feature in features && originalCacheData[feature] != treatment
                    }
                    if (updatedTreatments.isNotEmpty()) {
                        listener(
                            FeatureTreatmentBatchResult.Success(
                                FeatureTreatmentBatchResponse(TreatmentSource.SERVICE, updatedTreatments)
                            )
                        )
                    }
                }
        }
    }
}
