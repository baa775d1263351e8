package com.amazon.wellness.platform.auth

import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import kotlinx.coroutines.CompletableDeferred

class Authentication(
    private val personDsnProvider: PersonDsnProvider,
    private val dsnProvider: DsnProvider,
    private val mapAccountManager: MAPAccountManager,
    private val personCentricRepository: PersonCentricRepository,
    private val metrics: ServiceMetrics,
    private val localBroadcastManager: LocalBroadcastManager
) : DsnProvider {

    /**
     * Initialize or force refresh the DsnProvider
     */
    suspend fun initialize(
        clearCache: Boolean = false
    ): Authentication {
        // Device provider is handled before the person provider; a failure here stops the person
        // step.
        getDsnProvider(clearCache)
        getPersonDsnProvider(clearCache)
        return this
    }

    /**
     * Get the DsnProvider
     */
    suspend fun getDsnProvider(refresh: Boolean = false): DsnProvider {
        // Without refresh, an already registered provider is returned with no key or registration
        // work; refresh forces keys to be loaded and registration to be rechecked.
        if (!refresh && dsnProvider.isDeviceRegistered()) {
            return dsnProvider
        }
        // Keys are prepared first, so registration below can use them.
        dsnProvider.generateOrLoadRSAKeys()
        if (BuildConfig.DEBUG) {
            AxleLog.info("Authentication", "Public key: ${dsnProvider.getPublicKey()}")
        }
        dsnProvider.registerDeviceIfNeeded()
        return dsnProvider
    }

    open suspend fun getPersonDsnProvider(refresh: Boolean = false): DsnProvider {
        if (!refresh && personDsnProvider.isDeviceRegistered()) {
            return personDsnProvider
        }
        personDsnProvider.generateOrLoadRSAKeys()
        if (BuildConfig.DEBUG) {
            AxleLog.info("Authentication", "Public key: ${personDsnProvider.getPublicKey()}")
        }
        personDsnProvider.registerDeviceIfNeeded()
        return personDsnProvider
    }

    suspend fun logOut(): Unit = runMetered("logOut") {
        try {
            val deregComplete = CompletableDeferred<Bundle>()
            // Cleared before deregistration starts, so the stored person id is gone even if
            // deregistration later fails.
            personCentricRepository.clearCurrentPersonId()
            val account = mapAccountManager.getAccount()
            mapAccountManager.deregisterAccount(
                account,
                deferredCallback(deregComplete)
            )
            // Suspends until the deregistration callback completes the deferred, so the broadcast
            // below never precedes it.
            deregComplete.await()
        } catch (ignore: AccountNotLoggedInException) {
            // No signed-in account, so there is nothing to deregister
        } catch (e: Exception) {
            AxleLog.error("Authentication", "Error logging out", e)
            throw e
        }
        // Sent after a completed deregistration or when no account was signed in; a rethrown error
        // skips the broadcast.
        localBroadcastManager.sendBroadcast(Intent("AccountStatusChange"))
    }
}
