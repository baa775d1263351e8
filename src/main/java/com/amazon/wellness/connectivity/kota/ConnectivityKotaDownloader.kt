package com.amazon.wellness.connectivity.kota

import android.content.Context
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.kota.HttpException
import com.amazon.alexa.accessory.kota.InventoryUpdate
import com.amazon.alexa.accessory.kota.KotaDownloader
import com.amazon.alexa.accessory.kota.UpdateRequest
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.alexa.accessory.protocol.Firmware
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * KotaDownloader implementation which decorates another KotaDownloader with predicates that
 * control when device firmware updates are allowed to proceed.
 */
public class ConnectivityKotaDownloader(
    private val kotaDownloader: KotaDownloader,
    private val logger: Logger,
    context: Context,
    private val coroutineContext: CoroutineContext = Dispatchers.Main,
) : KotaDownloader {
    private var updateRequestPredicates: List<UpdateRequestPredicate>? = null
    private var inventoryUpdatePredicates: List<InventoryUpdatePredicate>? = null
    private val downloadPackageMutex = Mutex()

    private var oobeLifecycleHandler = OobeLifecycleHandler(context, logger)

    /**
     * Default implementation of Single<UpdateRequest> which will call each given UpdateRequestPredicate
     * to determine whether to allow the UpdateRequest to be executed by the underlying KotaDownloader.
     * If all UpdateRequestPredicates return true, delegate to the given KotaDownloader to execute
     * generateUpdateRequest(...). Otherwise, return a Single which errors on observation.
     *
     * No provided predicates constitute a default allow list or deny list.
     *
     * @see KotaDownloader.generateUpdateRequest for details
     */
    override fun generateUpdateRequest(
        deviceInformation: Device.DeviceInformation,
        firmwareInformation: Firmware.FirmwareInformation
    ): Single<UpdateRequest> {
        // Completable.create launches the predicate check only on subscription. Single.defer then
        // builds the delegate's Single only after the check completes, so a failed check never
        // reaches the delegate.
        return Completable.create { emitter ->
            GlobalScope.launch(coroutineContext) {
                // The predicates are suspend functions, so they run in a coroutine on
                // coroutineContext, which defaults to Main, instead of on the subscribing thread.
                if (this@ConnectivityKotaDownloader.allUpdateRequestPredicatesSatisfied(deviceInformation, firmwareInformation)) {
                    emitter.onComplete()
                } else {
                    logger.info(TAG_FOR_LOGS, "Not all update request predicates were satisfied!")
                    emitter.onError(KotaDownloaderException("Not all update request predicates were satisfied!"))
                }
            }
        }.andThen(
            Single.defer {
                kotaDownloader.generateUpdateRequest(deviceInformation, firmwareInformation)
            }
        )
    }

    /**
     * @see KotaDownloader.getAvailableInventoryUpdate for details
     */
    override fun getAvailableInventoryUpdate(updateRequest: UpdateRequest, force: Boolean): Maybe<InventoryUpdate> {
        // This passes straight through to the delegate and applies no predicates.
        return kotaDownloader.getAvailableInventoryUpdate(updateRequest, force)
    }

    /**
     * Default implementation of Completable which will call each given InventoryUpdatePredicate
     * to determine whether to allow the InventoryUpdate to be executed by the underlying KotaDownloader.
     * If all InventoryUpdatePredicates return true, delegate to the given KotaDownloader to execute
     * downloadPackage(...). Otherwise, return a Completable which errors on observation.
     *
     * No provided predicates constitute a default allow list or deny list.
     *
     * @see KotaDownloader.downloadPackage for details
     */
    override fun downloadPackage(
        updateRequest: UpdateRequest,
        inventoryUpdate: InventoryUpdate,
        hardUpdate: Boolean
    ): Completable {
        logger.info(TAG_FOR_LOGS, "downloadPackage, hardUpdate=$hardUpdate")
        // Check if the current connectivity-kota-updates downlaod package flow has terminated,
        // so that we should execute any 'finally' operations added after the underlying
        // KotaDownloader's Completable flow has been added to this Completable.
        val terminated = AtomicBoolean(false)
        // The list is shared between the coroutine and doFinally, which can run on different
        // threads, so every access is synchronized on it.
        val finallyHandlers: MutableList<() -> Unit> = mutableListOf()
        return Completable.create { emitter ->
            GlobalScope.launch(coroutineContext) {
                // Acquire the downloadPackageMutex to allow for only one concurrent downloadPackage call
                // from this implementation.
                downloadPackageMutex.lock()

                // Make sure to unlock the mutex regardless of whether the delegate KotaDownloader
                // completes through completion, error, or disposal
                synchronized(finallyHandlers) {
                    finallyHandlers.add {
                        logger.info(TAG_FOR_LOGS, "downloadPackage, lock released")
                        downloadPackageMutex.unlock()
                    }
                }

                logger.info(TAG_FOR_LOGS, "downloadPackage, lock acquired")
                // Act on the results of the InventoryUpdatePredicates
                if (this@ConnectivityKotaDownloader.allInventoryUpdatePredicatesSatisfied(updateRequest, inventoryUpdate, hardUpdate)) {
                    emitter.onComplete()
                } else {
                    logger.info(TAG_FOR_LOGS, "Not all inventory update predicates were satisfied!")
                    emitter.onError(KotaDownloaderException("Not all inventory update predicates were satisfied!"))
                }
                // doFinally may already have run before this line, through an error or disposal
                // while the predicates were suspended. If so, the unlock handler added above was
                // never run there, and this pass runs it so the mutex is released.
                if (terminated.get()) {
                    // Execute any finally handlers that were added after the underlying KotaDownloader
                    // Completable flow terminated.
                    synchronized(finallyHandlers) {
                        finallyHandlers.forEach { it() }
                        finallyHandlers.clear()
                    }
                }
            }
        }.andThen(
            Completable.defer {
                kotaDownloader.downloadPackage(updateRequest, inventoryUpdate, hardUpdate)
            }.retryWhen { flowable ->
                val errorCount = AtomicInteger(0)
                flowable.concatMap { throwable ->
                    logger.error(TAG_FOR_LOGS, "Failed to download a package", throwable)
                    val originalErrorCount = errorCount.getAndIncrement()
                    // Only HttpExceptions whose status code is in RETRIABLE_HTTP_ERROR_CODES are
                    // retried; every other error, HTTP or not, ends the chain at once and goes out
                    // through doFinally.
                    if (throwable is HttpException && RETRIABLE_HTTP_ERROR_CODES.contains(throwable.statusCode)) {
                        logger.info(TAG_FOR_LOGS, "The Exception is a recoverable HTTP failure (${throwable.statusCode})")
                        // This is an HttpError that is retriable
                        val remainingRetries = MAX_RETRIABLE_HTTP_ERROR_COUNT_PER_UPDATE_REQUEST - originalErrorCount
                        if (remainingRetries > 0) {
                            logger.info(TAG_FOR_LOGS, "The request can be retried $remainingRetries times; retrying")
                            // We should retry, so map this throwable onto a value at least once
                            // before re-subscribing
                            Flowable.timer(1, TimeUnit.SECONDS)
                        } else {
                            logger.info(TAG_FOR_LOGS, "The request cannot be retried again")
                            // We shouldn't retry
                            Flowable.error(throwable)
                        }
                    } else {
                        logger.info(TAG_FOR_LOGS, "The Exception was fatal")
                        // We should not retry; pass down the throwable
                        Flowable.error(throwable)
                    }
                }
            }
        ).doFinally {
            synchronized(finallyHandlers) {
                finallyHandlers.forEach { it() }
                finallyHandlers.clear()
                // terminated is set under the same lock as the drain, so a handler added after
                // this drain is added after terminated is true, and the coroutine drains it.
                terminated.set(true)
            }
        }
    }

    /**
     * Tells the downloader which predicates to use in deciding when to allow a DFU to begin.
     * Only the first call takes effect; later calls log an error.
     *
     * @param updateRequestPredicates list of predicates which should be evaluated before running
     * KotaDownloader#generateUpdateRequest
     * @param inventoryUpdatePredicates list of predicates which should be evaluated before running
     * KotaDownloader#downloadPackage
     */
    internal fun initialize(
        updateRequestPredicates: List<UpdateRequestPredicate>?,
        inventoryUpdatePredicates: List<InventoryUpdatePredicate>?
    ) {
        // Initialisation counts as done once either list is non-null. A first call with both lists
        // null leaves the object uninitialised, so a later call can still take effect.
        if (this.updateRequestPredicates == null && this.inventoryUpdatePredicates == null) {
            this.updateRequestPredicates = updateRequestPredicates
            this.inventoryUpdatePredicates = inventoryUpdatePredicates
            return
        }

        logger.error(TAG_FOR_LOGS, "Attempted to initialize KOTA downloader more than once!")
    }

    /**
     * Runs all registered UpdateRequestPredicates and returns whether they all return true.
     * This method also takes the responsibility of resetting the internal flag related to
     * OTA Download requests during OOBE to default state.
     **/
    private suspend fun allUpdateRequestPredicatesSatisfied(deviceInformation: Device.DeviceInformation, firmwareInformation: Firmware.FirmwareInformation): Boolean {
        // The OOBE flag is read again before each predicate. Whatever the outcome, it is reset
        // before returning, so one OTA request made during OOBE affects at most one evaluation.
        updateRequestPredicates?.forEach { predicate ->
            val axleRequestedOtaDuringOobe = oobeLifecycleHandler.hasAxleRequestedOtaDuringOobe()
            if (!predicate.isSatisfied(deviceInformation, firmwareInformation, axleRequestedOtaDuringOobe)) {
                oobeLifecycleHandler.resetAxleRequestedOtaDuringOobe()
                return false
            }
        }

        // All predicates have returned true
         oobeLifecycleHandler.resetAxleRequestedOtaDuringOobe()
        return true
    }

    /**
    * Iterate over each registered InventoryUpdatePredicates, then return whether they all
    * return true.
    */
    private suspend fun allInventoryUpdatePredicatesSatisfied(updateRequest: UpdateRequest, inventoryUpdate: InventoryUpdate, isHardUpdate: Boolean): Boolean {
        // A null or empty list satisfies every request. Evaluation stops at the first predicate
        // that returns false.
        inventoryUpdatePredicates?.forEach {
            if (!it.isSatisfied(updateRequest, inventoryUpdate, isHardUpdate)) {
                return false
            }
        }

        // All predicates have returned true
        return true
    }

    /**
     * Asks the underlying KotaDownloader to check if a device firmware update is available for the
     * accessory managed by the provided AccessorySession. If such an update is available, it is
     * returned, else null is returned.
     *
     * @param session session for the accessory under interest for an available device firmware update
     *
     * @return the InventoryUpdate if available, else null
     */
    public suspend fun checkForAvailableDeviceFirmwareUpdate(session: AccessorySession): InventoryUpdate? {
        val deferred = CompletableDeferred<InventoryUpdate?>()
        // subscribe only starts the chain. The result arrives through the three callbacks, and
        // await suspends outside withContext until one of them completes the deferred.
        withContext(coroutineContext) {
            logger.info(TAG_FOR_LOGS, "Available DFU check for ${session.accessory.name} initiated")
            createUpdateRequest(session)
                .flatMapMaybe { updateRequest ->
                    kotaDownloader.getAvailableInventoryUpdate(updateRequest, true)
                }
                .subscribe(
                    { inventoryUpdate ->
                        logger.info(
                            TAG_FOR_LOGS,
                            "Available DFU check for ${session.accessory.name} received inventory update: $inventoryUpdate"
                        )
                        deferred.complete(inventoryUpdate)
                    },
                    { throwable ->
                        logger.error(
                            TAG_FOR_LOGS,
                            "Caught error while attempting available DFU check for ${session.accessory.name}",
                            throwable
                        )
                        deferred.completeExceptionally(throwable)
                    },
                    {
                        logger.info(
                            TAG_FOR_LOGS,
                            "Available DFU check for ${session.accessory.name} received no inventory update available"
                        )
                        // Maybe completed empty, meaning no inventory update is available. This is
                        // reported as null, not as an error.
                        deferred.complete(null)
                    }
                )
        }

        return deferred.await()
    }

    /**
     * Asks the underlying KotaDownloader to check if a device firmware update is available for the
     * accessory managed by the provided AccessorySession. If such an update is available, it
     * launches the process of downloading it, else returns with no download being launched.
     *
     * An inventory update available check is forced during the operation.
     *
     * @param session session for the accessory to run the update flow on
     */
    public suspend fun performOnDemandDeviceFirmwareUpdate(session: AccessorySession) {
        val deferred = CompletableDeferred<Unit>()
        withContext(coroutineContext) {
            // keep a track that axle has requested for an ota during oobe
            oobeLifecycleHandler.onAxleRequestedOtaDuringOobe()
            logger.info(TAG_FOR_LOGS, "On-demand DFU check for ${session.accessory.name} initiated")
            createUpdateRequest(session)
                .flatMapCompletable { updateRequest ->
                    checkForUpdateAndDownload(updateRequest)
                }
                .subscribe(
                    {
                        logger.info(TAG_FOR_LOGS, "On-demand DFU check for ${session.accessory.name} completed")
                        deferred.complete(Unit)
                    },
                    { throwable ->
                        logger.error(
                            TAG_FOR_LOGS,
                            "Caught error while attempting on-demand DFU check for ${session.accessory.name}",
                            throwable
                        )
                        // If the flow fails before the predicates run, the flag is cleared here so
                        // a later, unrelated update request does not see it.
                        oobeLifecycleHandler.resetAxleRequestedOtaDuringOobe()
                        deferred.completeExceptionally(throwable)
                    }
                )
        }

        return deferred.await()
    }

    /**
     * Queries the provided session device and firmware repositories for device and firmware
     * information, and uses that to create an UpdateRequest to begin the DFU flow.
     *
     * @param session session for the accessory to build the UpdateRequest against
     *
     * @return an observable UpdateRequest
     */
    private fun createUpdateRequest(
        session: AccessorySession
    ): Single<UpdateRequest> {
        // Only the first emission of the device information stream is used. An empty stream fails
        // with NoSuchElementException from firstOrError.
        return session.deviceRepositoryV2.queryDeviceInformationSet()
            .firstOrError()
            .flatMap { deviceInformationSet ->
                session.firmwareRepositoryV2.queryInformationSet()
                    .flatMap { firmwareInformationSet ->
                        val deviceInformation = deviceInformationSet.firstOrNull()
                        val firmwareInformation = firmwareInformationSet.firstOrNull()
                        // Only the first entry of each set is compared. Their device ids must
                        // match, so information about two different devices never forms one
                        // request.
                        when {
                            deviceInformation == null -> Single.error(
                                NoSuchElementException("DeviceInformation set was empty!")
                            )
                            firmwareInformation == null -> Single.error(
                                NoSuchElementException("FirmwareInformation set was empty!")
                            )
                            // This calls the delegate directly, not this class's
                            // generateUpdateRequest, so the update request predicates are skipped
                            // here.
                            deviceInformation.deviceId == firmwareInformation.deviceId ->
                                kotaDownloader.generateUpdateRequest(deviceInformation, firmwareInformation)
                            else -> Single.error(
                                IllegalStateException("Device ids from device information and " +
                                    "firmware information must match!")
                            )
                        }
                    }
            }
    }

    /**
     * Using the provided UpdateRequest, check with the backing KotaDownloader for an available
     * inventory update. If an inventory update is found, then initiate the download of that update.
     *
     * @param updateRequest the UpdateRequest to drive the check and download against
     *
     * @return when the Completable completes, the process of downloading an inventory update has been
     * initiated. If any errors occur at any point, an error should be propagated by the
     * Completable.
     */
    private fun checkForUpdateAndDownload(updateRequest: UpdateRequest): Completable {
        return kotaDownloader.getAvailableInventoryUpdate(updateRequest, true)
            .doOnEvent { inventoryUpdate, throwable ->
                if (inventoryUpdate == null && throwable == null) {
                    logger.info(
                        TAG_FOR_LOGS,
                        "On-demand DFU check received no inventory update available"
                    )
                }
            }
            .flatMapCompletable { inventoryUpdate ->
                logger.info(
                    TAG_FOR_LOGS,
                    "On-demand DFU check received inventory update: $inventoryUpdate"
                )
                // hardUpdate is always true for on-demand updates, and the call goes through this
                // class's downloadPackage, so the mutex, the inventory predicates and the retries
                // all apply.
                downloadPackage(updateRequest, inventoryUpdate, true)
            }
    }

    private companion object {
        const val TAG_FOR_LOGS = "ConnectivityKotaUpdates"

        const val MAX_RETRIABLE_HTTP_ERROR_COUNT_PER_UPDATE_REQUEST = 1
    }

    private class OobeLifecycleHandler(
        context: Context,
        val logger: Logger,
        lifecycleRegistrationHandlerFn: (Context, lifecycleHandler: LifecycleHandler) -> (context: Context) -> Unit = { ctx, lifecycleHandler -> registerAxleLifecycleHandler(ctx, lifecycleHandler) },
    ) : LifecycleHandler {
        // Assumed true until an OOBE start or logout resets it.
        private var axleRequestedOtaDuringOobe = true

        init {
            // Registration happens during construction, so the lifecycle callbacks can change the
            // flag as soon as the outer class exists. The registration function's return value is
            // discarded.
            lifecycleRegistrationHandlerFn(context, this)
        }

        override suspend fun onOobeStart(context: Context) {
            logger.info(TAG_FOR_LOGS, "Setting the axleRequestedOtaDuringOobe flag to false on OOBE start")
            axleRequestedOtaDuringOobe = false
        }

        override suspend fun onLogout(context: Context) {
            logger.info(TAG_FOR_LOGS, "Setting the axleRequestedOtaDuringOobe flag to false on Logout")
            axleRequestedOtaDuringOobe = false
        }

        internal fun hasAxleRequestedOtaDuringOobe() = axleRequestedOtaDuringOobe

        internal fun onAxleRequestedOtaDuringOobe() {
            logger.info(TAG_FOR_LOGS, "Setting the axleRequestedOtaDuringOobe flag to true")
            axleRequestedOtaDuringOobe = true
        }

        internal fun resetAxleRequestedOtaDuringOobe() {
            logger.info(TAG_FOR_LOGS, "Resetting the axleRequestedOtaDuringOobe flag to false")
            axleRequestedOtaDuringOobe = false
        }
    }
}
