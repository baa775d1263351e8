package com.amazon.wellness.featuregate

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.coroutines.launchInstrumented
import com.amazon.wellness.platform.featuregating.FeatureGatingClient
import com.amazon.wellness.platform.featuregating.FeatureGatingClientException
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchRequest
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchResponse
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchResponseWithExpiries
import com.amazon.wellness.platform.featuregating.FeatureTreatmentBatchResult
import com.amazon.wellness.platform.featuregating.FeatureTreatmentRequest
import com.amazon.wellness.platform.featuregating.FeatureTreatmentUpdateListenerManager
import com.amazon.wellness.platform.featuregating.RefreshFeatureTreatmentsRequest
import com.amazon.wellness.platform.featuregating.TreatmentSource
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.manifest.PlatformLifecycleHandler
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate
import com.amazon.wellness.platform.weblab.IAxleWeblab
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.EnumMap
import java.util.EnumSet
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.channels.actor

/**
 * Axle implementation to handle fetching information about feature enablement.
 */
class AxleFeatureGatingClient
internal constructor(
    private val featureManifestLoader: FeatureGatingManifestLoader,
    private val treatmentRetriever: FeatureTreatmentRetriever,
    private val treatmentStore: Deferred<FeatureTreatmentStore>,
    private val metrics: ServiceMetrics,
    private val authentication: Authentication,
    private val weblabDeferred: Deferred<IAxleWeblab>,
    private val buildInfo: BuildInfo = BuildInfo.current()
) : FeatureGatingClient {

  @VisibleForTesting
  constructor(
      context: Context,
      treatmentRetriever: FeatureTreatmentRetriever,
      featureManifestLoader: FeatureGatingManifestLoader = FeatureGatingManifestLoader(context),
      weblabDeferred: Deferred<IAxleWeblab> = PlatformLifecycleHandler.deferredWeblabClient,
  ) : this(
      featureManifestLoader,
      treatmentRetriever,
      AxleFeatureGateShared.featureTreatmentStore,
      createServiceMetrics(context, "FeatureGating"),
      Authentication(context),
      weblabDeferred
  )

  override suspend fun canInvokeServiceCall(): Boolean {
    return true
  }

  override suspend fun retrieveFeatureTreatments(
      request: FeatureTreatmentBatchRequest
  ): FeatureTreatmentBatchResult =
      metrics.decorate("retrieveFeatureTreatments") {
        // Conduct the retrieval on the actor so that retrievals are serialized
        val deferredRetrieval = CompletableDeferred<FeatureTreatmentBatchResult>()
        // The block runs on the actor, so a retrieval starts only after earlier queued ones
        // finish. The caller suspends on the deferred until its own block completes.
        treatmentFetchActor.send {
          try {
            deferredRetrieval.complete(produceBatchResult(request))
          } catch (exception: Throwable) {
            deferredRetrieval.completeExceptionally(exception)
          }
        }
        deferredRetrieval.await()
      }
          .also { retrieval ->
            if (retrieval is FeatureTreatmentBatchResult.SuccessWithProblems) {
              // Some treatments are expired, retrieve them again in the background
              GlobalScope.launchInstrumented(
                  "FeatureGatingClient.retrieveTreatmentsFromServiceOrDefault",
                  featureGatingClientContext) {
                // The background retry repeats the whole request, not just the expired features.
                // Its result is dropped; its effect is the cache write and the listener callbacks
                // inside produceBatchResult.
                produceBatchResult(request)
              }
            }
          }

  override suspend fun refreshFeatureTreatments(request: RefreshFeatureTreatmentsRequest) {
    // Do not refresh treatments if there is no logged-in customer.
    if (!authentication.isPersonLoggedIn()) {
      return
    }
    // Each name is requested with a fixed 0 in place of any caller-supplied value. Duplicate names
    // collapse in the set.
    val requestWithoutOverrides = request.featureNames.map { featureName ->
      FeatureTreatmentRequest(featureName, 0)
    }.toSet()
    try {
      metrics.decorate("refreshFeatureTreatments") {
        withContext(featureGatingClientContext) {
          val fetchContext = buildFetchContext()
          // Only the SERVICE origin is queried, with no earlier fetches. Because no CACHE results
          // are passed on, every returned treatment is seen as changed and is delivered to
          // interested listeners.
          val serviceResults =
              TreatmentOrigin.SERVICE.retrieve(requestWithoutOverrides, emptyMap(), fetchContext)
          handleFeatureTreatmentCacheUpdate(
              mapOf(TreatmentOrigin.SERVICE to serviceResults), fetchContext
          )
        }
      }
    } catch (featureGatingClientException: FeatureGatingClientException) {
      AxleLog.error(
          TAG, "Unable to refresh feature treatments.", featureGatingClientException
      )
      // Record this error as a metric.
      metrics.withMetricEvent(FEATURE_TREATMENT_REFRESH_ERROR_METRIC) {
        addCounter("Error", 1.0)
      }
      // The exception is rethrown after it is logged and counted, so callers still see the
      // failure.
      throw featureGatingClientException
    }
  }

  override fun addFeatureTreatmentUpdateListener(
      listener: (FeatureTreatmentBatchResult) -> Unit,
      features: Set<String>
  ) {
    FeatureTreatmentUpdateListenerManager.put(listener, features)
  }

  override fun removeFeatureTreatmentUpdateListener(listener: (FeatureTreatmentBatchResult) -> Unit) {
    FeatureTreatmentUpdateListenerManager.remove(listener)
  }

  @Throws(FeatureGatingClientException.ServiceOpaqueContextRetrievalException::class)
  override suspend fun getServiceOpaqueContext(): String =
      try {
        metrics.decorate("getServiceOpaqueContext") {
          treatmentRetriever.handleServiceOpaqueContextRetrieval()
        }
      } catch (exception: Exception) {
        AxleLog.error(
            TAG, "Failure retrieving the service opaque context", exception
        )
        // Record this error as a metric.
        metrics.withMetricEvent(SERVICE_OPAQUE_CONTEXT_RETRIEVAL_ERROR_METRIC) {
          addCounter("Error", 1.0)
        }
        // Any exception, including a FeatureGatingClientException, is wrapped in this single
        // declared type, with the original kept as the cause.
        throw FeatureGatingClientException.ServiceOpaqueContextRetrievalException(
            "Failure retrieving the service opaque context", exception
        )
      }

  /**
   * Obtains all of the current treatments for features specified in [request].
   *
   * This provides access to *all* of the most current cached treatments a given customer has for the
   * specified [request], read only from [TreatmentOrigin.CACHE].
   *
   * An aggregated map of all of the features which were retrieved is provided, with their
   * corresponding treatments.
   */
  @VisibleForTesting
  suspend fun retrieveCurrentCachedFeatureTreatments(request: FeatureTreatmentBatchRequest):
      Map<String, String> {
    val featureRequests = request.features.toSet()
    // There are no previous fetches to build on.
    val previousFetches: Map<TreatmentOrigin, Map<String, TreatmentFetchResult>> = emptyMap()
    // The timestamp is taken now, and the call suspends until the treatment store is ready.
    val fetchContext = buildFetchContext()
    // Retrieve the current cached treatments
    val cachedTreatments: Map<String, TreatmentFetchResult> =
        TreatmentOrigin.CACHE.retrieve(featureRequests, previousFetches, fetchContext)
    // Translate the treatment to maps of features to their most current values
    return cachedTreatments.entries.associate { (feature, treatmentFetchResult) ->
      feature to treatmentFetchResult.treatmentValue
    }
  }

  /**
   * Performs a batch retrieval operation of all of the feature treatments that are specified in
   * [request]. This will persist newly retrieved treatments into the cache before returning.
   */
  @VisibleForTesting
  internal suspend fun produceBatchResult(request: FeatureTreatmentBatchRequest): FeatureTreatmentBatchResult {
    val sanityCheckedRequest = request

    val featureNames = sanityCheckedRequest.features.map { featureRequest ->
      featureRequest.name
    }
    val featureRequests = sanityCheckedRequest.features.toSet()

    var previousFetches: MutableMap<TreatmentOrigin, Map<String, TreatmentFetchResult>> =
        EnumMap(TreatmentOrigin::class.java)
    var fetchContext = buildFetchContext()
    // Last failure seen while fetching, reported if the retrieval stays incomplete
    var possibleFetchException: FeatureGatingClientException? = null
    // Origins are tried in TreatmentOrigin declaration order, and each origin receives the results
    // of the ones before it. The loop stops at the first origin after which every requested name
    // has a result, so later origins are skipped.
    for (origin in TreatmentOrigin.values()) {
      // Will attempt until all treatments are retrieved.
      val results = try {
        // A failing origin does not abort the batch. Its entry becomes an empty map, and only the
        // last such exception is kept for the Failure result.
        origin.retrieve(featureRequests, previousFetches, fetchContext)
      } catch (exception: FeatureGatingClientException) {
        possibleFetchException = exception
        emptyMap()
      }
      previousFetches[origin] = results
      // Completion is judged only on this origin's own results, not on the union with earlier
      // origins. A set of features spread across two origins therefore keeps the loop going.
      if (results.keys.containsAll(featureNames)) {
        // Done retrieval since all treatments have been retrieved.
        break
      }
    }

    // The cache is written and listeners are notified before the result is assembled. This happens
    // even when the batch later reports Failure, as long as the service returned something.
    handleFeatureTreatmentCacheUpdate(previousFetches, fetchContext)

    // Process all of the individually fetched treatments(include pessimistic information)
    val (
        expiredFeatures,
        mostPessimisticTreatmentSource,
        finalTreatments
    ) = flattenAndRecordResults(previousFetches)

    // The Failure case takes the recorded fetch exception when there is one. Otherwise a
    // ServiceError naming the missing features is used.
    return if (!finalTreatments.keys.containsAll(featureNames)) {
      FeatureTreatmentBatchResult.Failure(
          possibleFetchException ?: FeatureGatingClientException
              .ServiceError("Features $featureNames could not be retrieved.")
      )
    } else {
      if (expiredFeatures.isEmpty()) {
        // The retrieval is completely successful
        FeatureTreatmentBatchResult.Success(
            FeatureTreatmentBatchResponse(
                treatmentSource = mostPessimisticTreatmentSource,
                treatments = finalTreatments
            )
        )
      } else {
        // The retrieval contains expired features and needs to be refetched.
        val featuresRequiringRefetch =
            request.features.filter {
              expiredFeatures.contains(it.name)
            }.toSet()
        FeatureTreatmentBatchResult.SuccessWithProblems(
            FeatureTreatmentBatchResponseWithExpiries(
                treatmentSource = mostPessimisticTreatmentSource,
                treatments = finalTreatments,
                expiredFeatures = featuresRequiringRefetch
            )
        )
      }
    }
  }

  /**
   * Collects and flattens all of the various features that are retrieved for the sources of
   * [resultsByOrigin] into a more linear data structure.
   */
  private fun flattenAndRecordResults(
      resultsByOrigin: Map<TreatmentOrigin, Map<String, TreatmentFetchResult>>
  ): FlattenedFetchResult {
    // Copying into an EnumMap iterates origins in enum order. Because toMap keeps the last value
    // for a duplicate key, a feature returned by several origins takes its treatment from the
    // latest origin in that order.
    val mostPessimisticTreatments =
        EnumMap(resultsByOrigin)
            .asSequence()
            // First, get all of the treatments from the various fetches
            .flatMap { (_, treatments) ->
              treatments.asSequence()
            }
            // Then, pair each feature with its treatment; later origins take precedence
            .map { (feature, treatment) -> feature to treatment }
            .toMap()
    val treatmentSources =
        mostPessimisticTreatments.values.map { it.treatmentSource }
    // The source ranked highest by TREATMENT_SOURCE_OPTIMISM_MAPPING becomes the batch's source.
    // With no treatments at all, for example an empty request, it falls back to DEFAULT.
    val mostPessimisticTreatmentSource = treatmentSources
        .maxByOrNull(TREATMENT_SOURCE_OPTIMISM_MAPPING)
        ?: TreatmentSource.DEFAULT
    val otherTreatmentSources =
        treatmentSources.filter { it != mostPessimisticTreatmentSource }.toSet()
    // Any feature whose chosen treatment did not come from a fresh source counts as expired. A
    // non-empty set turns the result into SuccessWithProblems.
    val expiredFeatures =
        mostPessimisticTreatments.filter { (_, treatment) ->
          !FRESH_TREATMENT_SOURCES.contains(treatment.treatmentSource)
        }.keys.toSet()
    val finalTreatments =
        mostPessimisticTreatments.mapValues { (_, treatment) ->
          treatment.treatmentValue
        }

    // This is the best that was able to be done, log whether or not it came from default or cache.
    metrics.withMetricEvent(TREATMENT_SOURCE_METRIC_MAPPING(mostPessimisticTreatmentSource)) {
      if (mostPessimisticTreatmentSource in FRESH_TREATMENT_SOURCES) {
        addCounter("Success", 1.0)
      } else {
        addCounter("Error", 1.0)
      }

      // For each source other than the chosen one, one counter records whether any feature still
      // used that source.
      TreatmentSource.values()
          .filter { treatmentSource ->
            treatmentSource != mostPessimisticTreatmentSource
          }.forEach { treatmentSource ->
            addCounter(
                "SomeResultsFrom${treatmentSource.source.capitalize()}",
                if (treatmentSource in otherTreatmentSources) 1.0 else 0.0
            )
          }
    }

    // Log if this was a retrieval from last known.
    if (mostPessimisticTreatmentSource !in FRESH_TREATMENT_SOURCES) {
      metrics.withMetricEvent(
          TREATMENT_SOURCE_METRIC_MAPPING(TreatmentSource.LAST_KNOWN)
      ) {
        // This counts as a success only if no feature fell back to DEFAULT, meaning every stale
        // value came from a cached treatment.
        addCounter(
            "Success",
            // None of the treatments could have been default
            if (mostPessimisticTreatments.values.any { treatment ->
                  treatment.treatmentSource == TreatmentSource.DEFAULT
                }) 0.0 else 1.0
        )
      }
    }

    // This is the overall success metric for the entire method.
    metrics.withMetricEvent("RetrieveFeatureTreatments") {
      // Exactly one of these counters is set: the one for the chosen source.
      TreatmentSource.values().forEach { treatmentSource ->
        addCounter(
            TREATMENT_SOURCE_METRIC_MAPPING(treatmentSource),
            if (mostPessimisticTreatmentSource == treatmentSource) 1.0 else 0.0
        )
      }
    }
    return FlattenedFetchResult(expiredFeatures, mostPessimisticTreatmentSource, finalTreatments)
  }

  /**
   * Performs a cache update operation in which every newly fetched result from [TreatmentOrigin.SERVICE]
   * is inserted into the cache and this method invokes any waiting listener with any of the newly
   * updated treatments it is interested in. Treatments that match the cached ones are not notified.
   */
  @VisibleForTesting
  suspend internal fun handleFeatureTreatmentCacheUpdate(
      resultsByOrigin: Map<TreatmentOrigin, Map<String, TreatmentFetchResult>>,
      context: TreatmentFetchContext
  ) {
    // Only SERVICE results are persisted. Results from other origins are already cached or are
    // defaults.
    val serviceResults = resultsByOrigin[TreatmentOrigin.SERVICE] ?: emptyMap()

    metrics.decorate(FEATURE_TREATMENT_CACHE_UPDATE_METRIC) {
      // Every saved treatment is stamped with the fetch start time, not with the time it was
      // written.
      val dateOfFetch = Date(context.fetchStartTimeMillis);
      // Performs an upsert into the database for every treatment that is retrieved
      val editor = context.treatmentStore.edit()
      serviceResults.forEach { (feature, fetchResult) ->
        editor.save(
            feature, fetchResult.treatmentValue, dateOfFetch
        )
      }
      // All upserts in this update are committed together through a single editor.
      editor.apply()
    }

    // Perform feature treatment update callback(if one is set)
    metrics.decorate(FEATURE_TREATMENT_UPDATE_NOTIFICATION_METRIC) {
      val cachedResults = resultsByOrigin[TreatmentOrigin.CACHE] ?: emptyMap()

      FeatureTreatmentUpdateListenerManager.getAll().forEach(
          { (callback: (FeatureTreatmentBatchResult) -> Unit, requestedFeatures: Set<String>) ->

            val interestedTreatments: Map<String, String> =
                serviceResults.asSequence().filter { (feature, fetchResult) ->
                  requestedFeatures.contains(feature)
                }.filter { (feature, fetchResult) ->
                  // We need to verify that this update is potentially relevant. If the treatments
                  // we have used from other origin match, this update is likely not relevant.
                  cachedResults[feature]?.treatmentValue != fetchResult.treatmentValue
                }.map { (feature, fetchResult) ->
                  feature to
                      fetchResult.treatmentValue
                }.toMap()

            // Listeners with nothing new are not called. A listener gets a single callback holding
            // all of its changed features.
            if (interestedTreatments.isNotEmpty()) {
              callback(
                  FeatureTreatmentBatchResult.Success(
                      FeatureTreatmentBatchResponse(
                          treatmentSource = TreatmentSource.SERVICE,
                          treatments = interestedTreatments
                      )
                  )
              )
            }
          }
      )
    }
  }

  /**
   * Produces a fetch context using [metrics], [treatmentStore], [treatmentRetriever] and
   * [featureManifestLoader].
   */
  @VisibleForTesting
  internal suspend fun buildFetchContext(): TreatmentFetchContext =
      TreatmentFetchContext(
          System.currentTimeMillis(), metrics, treatmentStore.await(),
              treatmentRetriever, featureManifestLoader
      )

  private data class FlattenedFetchResult(
      val expiredFeatures: Set<String>,
      val mostPessimisticTreatmentSource: TreatmentSource,
      val finalTreatments: Map<String, String>
  )

  companion object {
    private const val FEATURE_TREATMENT_UPDATE_NOTIFICATION_METRIC = "featureUpdateNotification"
    private const val FEATURE_TREATMENT_CACHE_UPDATE_METRIC = "featureTreatmentCacheUpdate"
    private const val FEATURE_TREATMENT_REFRESH_ERROR_METRIC = "featureTreatmentsRefreshError"
    private const val SERVICE_OPAQUE_CONTEXT_RETRIEVAL_ERROR_METRIC =
        "serviceOpaqueContextRetrievalError"

    private const val TAG = "FeatureGatingClient"
  }
}

/**
 * Feature Gating shared variables
 */
@ObsoleteCoroutinesApi
val featureGatingClientContext = newSingleThreadContext("featureGatingClientContext")

// set of sources from which fresh treatments are returned
internal val FRESH_TREATMENT_SOURCES: EnumSet<TreatmentSource> = EnumSet.of(
    TreatmentSource.CACHE,
    TreatmentSource.SERVICE
)

// define optimism level for each cascade component
internal val TREATMENT_SOURCE_OPTIMISM_MAPPING: (TreatmentSource) -> Int = {
    when (it) {
        // Lower values mean a fresher source: cache 0, service 1, last known 2, default 3.
        TreatmentSource.CACHE -> 0
        TreatmentSource.SERVICE -> 1
        TreatmentSource.LAST_KNOWN -> 2
        TreatmentSource.DEFAULT -> 3
    }
}

// define metric names for each cascade component
internal val TREATMENT_SOURCE_METRIC_MAPPING: (TreatmentSource) -> String = {
    when (it) {
        // Each source reports its own metric, so cache, service, expired cache and default hits
        // can be counted apart.
        TreatmentSource.CACHE -> "featureTreatmentCacheHit"
        TreatmentSource.SERVICE -> "featureTreatmentServiceHit"
        TreatmentSource.LAST_KNOWN -> "featureTreatmentExpiredCacheHit"
        TreatmentSource.DEFAULT -> "featureTreatmentMaxTtlHit"
    }
}

// actor that runs queued treatment fetches one at a time on featureGatingClientContext
@ObsoleteCoroutinesApi
@Suppress("EXPERIMENTAL_API_USAGE")
internal val treatmentFetchActor = GlobalScope.actor<suspend () -> Boolean>(featureGatingClientContext) {
  // Fetches run in arrival order on the single thread, and each suspends the loop until it
  // returns, so two fetches never overlap.
  for (fetch in channel) fetch()
}
