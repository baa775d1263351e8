/*
 * Reads one batch of fitness data in two phases. First, a repository request made through the
 * coroutine context yields a FitnessDataSource. Then that source is drained on a Scheduler worker,
 * and the bytes are packed with its continuation token and expected byte count. A
 * CompletableDeferred carries the worker's outcome back to the suspended caller, and both kinds of
 * timeout become AccessoryTimeoutException.
 */
package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.repositories.fitness.FitnessDataSource
import com.amazon.alexa.accessory.repositories.fitness.FitnessRepository
import com.amazon.wellness.connectivity.utility.AccessoryTimeoutException
import com.amazon.wellness.connectivity.utility.readAllData
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers

class ConnectivityFitnessDataProvider(
    private val workerThread: Scheduler.Worker = Schedulers.io().createWorker(),
    private val coroutineContext: CoroutineContext = Dispatchers.Main
) : FitnessDataProvider {

    override suspend fun getFitnessData(
        session: AccessorySession,
        continuationToken: ByteArray,
        nextSyncIntervalMilliseconds: Int?
    ): ProvidedData {
        // Each branch of the scheduled task completes this, either with the data or with the
        // error.
        val completable = CompletableDeferred<ProvidedData>()

        val fitnessDataSource = try {
            subscribeOnContextSingle(coroutineContext) {
                getFitnessDataOpt(
                    session.fitnessRepository,
                    continuationToken,
                    nextSyncIntervalMilliseconds
                ).timeout(15L, TimeUnit.SECONDS)
            }
        } catch (te: TimeoutException) {
            // A request with no reply within 15 seconds is rethrown with the original as its
            // cause, so nothing gets scheduled on the worker.
            throw AccessoryTimeoutException(
                "FitnessDataProvider.getFitnessDataOpt",
                "Timed out waiting for fitness-data response from accessory",
                te
            )
        }
        // The stream is read on the worker thread; the result is handed back through the deferred.
        workerThread.schedule(Runnable {
            try {
                // The stream is drained before the token and byte count are read from the source.
                val data = fitnessDataSource.readAllData()
                completable.complete(
                    ProvidedData(
                        data,
                        fitnessDataSource.continuationToken,
                        fitnessDataSource.expectedByteCount
                    )
                )
            } catch (ioe: InterruptedIOException) {
                // InterruptedIOException, which also covers socket read timeouts, maps to the same
                // timeout type as a missed reply; any other failure passes through unchanged.
                completable.completeExceptionally(
                    AccessoryTimeoutException("FitnessDataProvider.readAllData", "Timed out reading response data on the fitness stream", ioe))
            } catch (throwable: Throwable) {
                completable.completeExceptionally(throwable)
            }
        })
        // Suspends until the worker finishes, and an exceptional completion is rethrown here to
        // the caller.
        return completable.await()
    }

    private fun getFitnessDataOpt(
        fitnessRepository: FitnessRepository,
        continuationToken: ByteArray,
        nextSyncIntervalMilliseconds: Int?
    ): Single<FitnessDataSource> {
        // A null interval calls the overload without it; a value such as 60000 is passed along
        // with the token.
        val fitnessData = if (nextSyncIntervalMilliseconds == null)
            fitnessRepository.getFitnessData(continuationToken)
        else
            fitnessRepository.getFitnessData(continuationToken, nextSyncIntervalMilliseconds)

        return fitnessData
    }
}
