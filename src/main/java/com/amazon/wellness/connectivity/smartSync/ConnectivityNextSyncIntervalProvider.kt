/*
 * Picks the interval a sync scheduler waits before its next cycle, preferring a locally received
 * down channel sync schedule over remote configuration. Construction launches a coroutine. When
 * the DOWN_CHANNEL_SYNC_SCHEDULE feature is on, that coroutine registers the local subscriber with
 * the handler manager for the sync schedule stored-procedure subscription. It then installs a
 * listener that registers or deregisters the subscriber as that feature's treatment changes.
 * getNextSyncInterval asks the local subscriber first. It keeps that answer only while the feature
 * is enabled and the answer carries an interval, and otherwise delegates to the remote
 * configuration provider, all timed under service metrics.
 */
package com.amazon.wellness.connectivity.smartSync

import com.amazon.wellness.connectivity.downchannel.domain.SupportedDownChannelDomainConstants
import com.amazon.wellness.connectivity.fitnessData.DownChannelSubscription
import com.amazon.wellness.connectivity.fitnessData.StoredProcedurePayloadVersion
import com.amazon.wellness.connectivity.fitnessData.StoredProcedureQueryId
import com.amazon.wellness.connectivity.fitnessData.StoredProcedureQueryIdVersion
import com.amazon.wellness.connectivity.fitnessData.SubscriptionDataFormat
import com.amazon.alexa.accessory.Accessory
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.downchannel.localDestination.LocalDownChannelHandlerManager
import com.amazon.wellness.connectivity.featureGating.ConnectivityFeature
import com.amazon.wellness.connectivity.featureGating.ConnectivityFeature.DOWN_CHANNEL_SYNC_SCHEDULE
import com.amazon.wellness.connectivity.featureGating.ConnectivityFeatureGatingService
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// down channel subscription used to retrieve the sync schedule
private val SyncScheduleSubscription = DownChannelSubscription.StoredProcedureSubscription(
    SupportedDownChannelDomainConstants.supportedSyncScheduleDomain.key,
    SubscriptionDataFormat.Json,
    StoredProcedureQueryId.SyncSchedule,
    StoredProcedureQueryIdVersion.V1,
    StoredProcedurePayloadVersion.Auto
)

/**
 * Provides the next sync interval from the local down channel subscriber when the
 * down channel sync schedule feature is enabled and it has an interval, otherwise
 * from the remote configuration provider.
 */
public class ConnectivityNextSyncIntervalProvider
/**
 * coroutineContext, Dispatchers.Default unless given, is the context every GlobalScope launch in
 * this class runs on, so registration is not bound to any caller's scope and construction does not
 * wait for it.
 */
constructor(
    val remoteConfigurationNextSyncIntervalProvider: RemoteConfigurationNextSyncIntervalProvider,
    val localDownChannelSyncScheduleSubscriber: DownChannelNextSyncIntervalProvider,
    val connectivityFeatureGatingService: ConnectivityFeatureGatingService,
    val localDownChannelHandlerManager: LocalDownChannelHandlerManager,
    metrics: Metrics,
    logger: Logger,
    private val coroutineContext: CoroutineContext = Dispatchers.Default,
) : NextSyncIntervalProvider {

    private val localLogger: PlainLogger = ScopedLogger(logger, LOG_TAG, SCOPED_PREFIX)

    private val serviceMetrics =
        ServiceMetrics(
            metrics,
            SERVICE_NAME,
        )

    // Ignores update maps without a DOWN_CHANNEL_SYNC_SCHEDULE entry. A true treatment registers
    // the subscriber on a new coroutine with the same single subscription used at start-up. A
    // false treatment deregisters it at once on the calling thread, by its subscriberTag.
    private val syncScheduleTreatmentListener:
        (Map<ConnectivityFeature, Boolean>) -> Unit =
        { featureChangeMap ->
        featureChangeMap[DOWN_CHANNEL_SYNC_SCHEDULE]?.let { syncScheduleTreatment ->
            if (syncScheduleTreatment) {
                localLogger.debug("Down channel sync schedule feature treatment is enabled")
                GlobalScope.launch(coroutineContext) {
                    localDownChannelHandlerManager.register(
                        localDownChannelSyncScheduleSubscriber,
                        listOf(
                            SyncScheduleSubscription,
                        )
                    )
                }
            } else {
                localLogger.debug("Down channel sync schedule feature treatment is disabled")
                localDownChannelHandlerManager.deregister(
                    localDownChannelSyncScheduleSubscriber.subscriberTag
                )
            }
        }
    }

    init {
        // The initial check and the listener installation share one coroutine, so the listener is
        // added only after any start-up registration call. Both may still be pending when the
        // constructor returns.
        GlobalScope.launch(coroutineContext) {
            if (connectivityFeatureGatingService.isFeatureEnabled(DOWN_CHANNEL_SYNC_SCHEDULE)) {
                localDownChannelHandlerManager.register(
                    localDownChannelSyncScheduleSubscriber,
                    listOf(
                        SyncScheduleSubscription,
                    )
                )
            }

            connectivityFeatureGatingService.addFeatureTreatmentUpdateHandler(
                syncScheduleTreatmentListener,
                setOf(DOWN_CHANNEL_SYNC_SCHEDULE)
            )
        }
    }

    override suspend fun getNextSyncInterval(accessory: Accessory, syncStartTimeEpochMillis: Long): NextSyncInterval {
        return serviceMetrics.withTiming(MethodName.GET_NEXT_SYNC_INTERVAL) {
            // The local subscriber is queried even when the feature is off, and its result is then
            // discarded. For example, with the feature enabled and a local nextSyncIntervalMillis
            // of null, the remote configuration value is returned instead.
            val localNextSyncInterval =
                localDownChannelSyncScheduleSubscriber.getNextSyncInterval(
                    accessory,
                    syncStartTimeEpochMillis
                )

            if (connectivityFeatureGatingService.isFeatureEnabled(DOWN_CHANNEL_SYNC_SCHEDULE) &&
                localNextSyncInterval.nextSyncIntervalMillis != null) {
                localLogger.debug("return local down channel next sync interval")
                return@withTiming localNextSyncInterval
            }

            localLogger.debug("return remote configuration next sync interval")
            return@withTiming remoteConfigurationNextSyncIntervalProvider.getNextSyncInterval(
                accessory,
                syncStartTimeEpochMillis
            )
        }
    }

    /**
     * Runs [block] under the metric event of [methodName], timed on the monotonic clock.
     */
    private inline fun <T> ServiceMetrics.withTiming(methodName: String, block: () -> T): T =
        preciselyDecorate(methodName) { block() }

    // LOG_TAG and SERVICE_NAME hold the same text but serve as the logger tag and the metrics
    // service name respectively.
    private companion object {
        const val LOG_TAG = "NextSyncIntervalProvider"
        const val SCOPED_PREFIX = "ConnectivityNextSyncIntervalProvider"
        const val SERVICE_NAME = "NextSyncIntervalProvider"

        private object MethodName {
            const val GET_NEXT_SYNC_INTERVAL = "getNextSyncInterval"
        }
    }
}
