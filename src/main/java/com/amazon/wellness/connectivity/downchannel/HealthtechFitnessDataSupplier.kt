/*
 * Adapts coroutine-based down-channel fitness retrieval to the RxJava `FitnessSupplier` interface.
 * A coroutine started at construction drains `notificationChannel` into a hot subject, and each
 * call to `observeFitnessDataAvailableNotifications` filters that subject for one accessory.
 * `getFitnessData` wraps one suspend retrieval in a `Single` whose coroutine is cancelled when the
 * `Single` is disposed. Both paths use the same `coroutineContext`.
 */
package com.amazon.wellness.connectivity.downchannel

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.io.ByteArraySource
import com.amazon.alexa.accessory.repositories.fitness.FitnessDataAvailableNotification
import com.amazon.alexa.accessory.repositories.fitness.FitnessDataSource
import com.amazon.alexa.accessory.repositories.fitness.FitnessSupplier
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

/**
 * Implementation of [FitnessSupplier] backed by the down channel API returned from
 * [downChannelApiProvider] for an accessory. Use the [notificationChannel] to feed in the
 * accessories for which fitness data is available. When this channel finishes,
 * the [observeFitnessDataAvailableNotifications] streams will complete.
 */
class HealthtechFitnessDataSupplier(
    notificationChannel: ReceiveChannel<Accessory>,
    private val downChannelApiProvider: suspend (Accessory) -> AccessoryFitnessDataDownChannel?,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : FitnessSupplier {

    /**
     * Hot subject: a subscriber sees only accessories emitted after it subscribed, so
     * notifications that arrive earlier are not replayed.
     */
    private val notificationTracker: PublishSubject<Accessory> = PublishSubject.create()

    init {
        // The loop runs in `GlobalScope`, so no scope of this object cancels it; it lives as long
        // as the channel stays open.
        GlobalScope.launch(coroutineContext) {
            for (accessory in notificationChannel) {
                notificationTracker.onNext(accessory)
            }
            // This is reached once the channel closes normally, and it completes every stream
            // returned by `observeFitnessDataAvailableNotifications` at once.
            notificationTracker.onComplete()
        }
    }

    /**
     * `continuationToken` is passed to the down-channel API unchanged. Nothing runs until the
     * `Single` is subscribed, because the launch happens inside `Single.create`.
     */
    override fun getFitnessData(accessory: Accessory, continuationToken: ByteArray?) =
        Single.create<FitnessDataSource> { singleEmitter ->
            val getFitnessDataJob = GlobalScope.launch(coroutineContext) {
                try {
                    // A null API from the provider falls through to the elvis `throw`, which the
                    // surrounding catch turns into `onError`.
                    downChannelApiProvider(accessory)?.let { downChannelAPI ->
                        val fitnessData =
                            downChannelAPI.getFitnessData(accessory, continuationToken)
                        // The size argument is the payload's byte count, and the hash comes from
                        // `fitnessData.sha256()`, so all fields describe the same payload bytes.
                        val dataSource = FitnessDataSource(
                            ByteArraySource(fitnessData.payload),
                            fitnessData.format,
                            fitnessData.sha256(),
                            fitnessData.continuationToken,
                            fitnessData.payload.count()
                        )
                        // The coroutine can finish after the subscriber has disposed. RxJava
                        // routes `onError` on a disposed emitter to `RxJavaPlugins` as
                        // undeliverable, so both emit paths check `isDisposed` first.
                        if (!singleEmitter.isDisposed) {
                            singleEmitter.onSuccess(dataSource)
                        }
                    }
                        ?: throw UnsupportedOperationException("No down-channel API is registered for accessory ${accessoryRedactedName()}")
                } catch (e: Exception) {
                    if (!singleEmitter.isDisposed) {
                        singleEmitter.onError(e)
                    }
                }
            }
            // Disposing cancels the job. The resulting `CancellationException` is caught below,
            // but nothing is emitted because the emitter is already disposed.
            singleEmitter.setCancellable { getFitnessDataJob.cancel() }
        }

    /**
     * Matching uses `Accessory.equals`. Each match becomes the same data-less
     * `FitnessDataAvailableNotification` object, so the stream only signals that data exists and
     * carries none of it.
     */
    override fun observeFitnessDataAvailableNotifications(subscribed: Accessory) =
        notificationTracker.filter {
            it == subscribed
        }.map {
            FitnessDataAvailableNotification
        }!!

}
