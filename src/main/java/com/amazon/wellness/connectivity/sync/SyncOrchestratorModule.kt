/*
 * Exposes sync initiation to React Native as a promise-based bridge method. initiateSync hands its
 * work to wrapPromise, which runs it through asyncPromise in the module's coroutine context and
 * settles the promise from the result. The orchestrator comes from a suspend provider that is
 * invoked on each call. Every failure is logged through a Sync-scoped logger before it becomes a
 * coded rejection.
 */
package com.amazon.wellness.connectivity.sync

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.amazon.wellness.platform.sync.SyncTrigger
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class SyncOrchestratorModule(
    reactContext: ReactApplicationContext,
    private val syncOrchestrator: suspend () -> SyncOrchestrator,
    logger: Logger,
    coroutineContext: CoroutineContext = Dispatchers.Default
) : ScopedReactModule(reactContext, coroutineContext) {

    /**
     * Log lines carry the Sync tag, with this class's simple name as their prefix.
     */
    private val logger = ScopedLogger(logger, scopeTag = "Sync", scopePrefix = this::class.java.simpleName)

    /**
     * JavaScript finds the module under this name, not under the class name.
     */
    override fun getName() = "SyncOrchestrator"

    /**
     * Runs [block] and settles [promise] with its result. Failures are logged and rejected as
     * [INVALID_INPUT_EXCEPTION] for bad arguments, otherwise as [SYNC_ORCHESTRATOR_EXCEPTION].
     */
    private inline fun <T> wrapPromise(
        promise: Promise,
        operationName: String,
        crossinline block: suspend () -> T
    ): Job = asyncPromise(promise, coroutineContext) {
        try {
            block()
        } catch (exception: Exception) {
            logger.error("Failed to $operationName", exception)

            // Bad arguments map to InvalidInputException; everything else, including orchestrator
            // failures, maps to SyncOrchestratorException.
            when (exception) {
                is IllegalArgumentException, is NullPointerException -> {
                    throw PromiseException(INVALID_INPUT_EXCEPTION, exception)
                }
                else -> {
                    throw PromiseException(SYNC_ORCHESTRATOR_EXCEPTION, exception)
                }
            }
        }
    }

    /**
     * Starts a sync for the given trigger name. An unknown trigger rejects the promise as invalid input.
     */
    @ReactMethod
    fun initiateSync(trigger: String, promise: Promise) = wrapPromise(promise, "initiateSync") {
        logger.info("Initiating sync with reason $trigger")
        // A null from SyncTrigger.from makes requireNotNull throw IllegalArgumentException, so an
        // unknown name such as a typo is rejected as InvalidInputException.
        val syncTrigger = requireNotNull(SyncTrigger.from(trigger)) { "The provided trigger $trigger was unknown" }
        syncOrchestrator().initiateSync(syncTrigger)
    }

    companion object {
        const val INVALID_INPUT_EXCEPTION = "InvalidInputException"
        const val SYNC_ORCHESTRATOR_EXCEPTION = "SyncOrchestratorException"
    }
}
