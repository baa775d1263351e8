package com.amazon.wellness.platform.messagebus

import com.amazon.wellness.platform.generated.RawMessageBusMessage
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.launch

/**
 * A platform-like message bus for publishing messages from one source to many receivers
 */
class RawMessageBus (actorScope: CoroutineScope = GlobalScope) {

    /**
     * A request to be processed by the bus actor
     */
    sealed class Message {

        /**
         * A request to send a message to all registered receivers
         */
        class Send(val untypedMessage: RawMessageBusMessage) : Message()

        /**
         * A request to register a receiver
         */
        class Receive(val receiver: suspend CoroutineScope.(message: RawMessageBusMessage) -> Unit) : Message()

        /**
         * A request to cleanup a registration for the given receiver
         */
        class CleanUp(val receiver: suspend CoroutineScope.(message: RawMessageBusMessage) -> Unit) : Message()

        /**
         * A request that will complete the given deferred value immediately after all
         * previously requested actor messages complete
         *
         * @property deferred a completable deferred value which should be completed when this entire message is processed
         */
        class TestOnlySync(val deferred: CompletableDeferred<Unit>) : Message()
    }

    /**
     * An indirect actor to prevent parallel modification of
     * list of registered receivers. Messages can be sent to the
     * actor by publically accessible functions such as send and receive
     */
    internal val actor = actorScope.actor<Message>(capacity = Channel.UNLIMITED) {
        // the registered receivers
        // using linked collections because we want to guarantee iteration order
        val receivers = mutableSetOf<suspend CoroutineScope.(RawMessageBusMessage) -> Unit>()

        // Messages can come in very rapidly from this message bus as may be common in the case of streaming
        // sensor input. We keep a single concatenated chain of jobs per receiver
        // to ensure that no two receive functions will ever be running at once for a single receiver, and that
        // each message sent will be received in the order they were sent, if it is not cancelled
        // This guarantee relies on the fact that repeat joins are safe and straightforward
        val jobs = mutableMapOf<suspend CoroutineScope.(RawMessageBusMessage) -> Unit, Job>()

        // Note, this code does NOT attempt to ensure that no two subscription lambdas are being run at the same time.

        for (m in channel) {
            // The actor handles one request at a time, so receivers and jobs are only touched from
            // this loop and need no locking.
            when (m) {
                is Message.Send -> {
                    // send the given message to all registered receivers

                    receivers.forEach {
                        // The end result is a set of concatenated jobs, each updated for each message received,
                        // and each one being cancelled or allowed to complete before the next message is received
                        val previousJob = jobs[it]
                        // Each launch joins the job launched for the same receiver on the previous
                        // Send, so one receiver handles messages one at a time and in send order,
                        // while different receivers run concurrently.
                        jobs[it] = actorScope.launch {
                            // If the previous job was cancelled or failed, join still returns and
                            // this message is delivered anyway.
                            previousJob?.join()
                            // The receiver runs with the launched coroutine as its CoroutineScope receiver
                            // rather than the actor.
                            it(this, m.untypedMessage)
                        }
                    }
                }
                is Message.Receive -> {
                    // Receivers are keyed by lambda identity, so registering the same lambda twice
                    // keeps one entry and one delivery per message.
                    receivers.add(m.receiver)
                }
                is Message.CleanUp -> {
                    // The entry in jobs is left in place, so a job already queued for this
                    // receiver may still deliver messages sent before the CleanUp.
                    receivers.remove(m.receiver)
                    // note: we abandon the job on disposal rather than attempting to cancel it
                }
                is Message.TestOnlySync -> {
                    // finish the current list of actions by marking this deferred complete, then resume
                    m.deferred.complete(Unit)
                }
            }

        }
    }

    /**
     * Send a given raw message bus message
     */
    suspend fun send(message: RawMessageBusMessage) = actor.send(Message.Send(message))

    /**
     * Get notified on all new messages coming from the Raw Message Bus
     *
     * @return a lambda to unsubscribe from this stream
     */
    suspend fun receive(onNewMessage: suspend CoroutineScope.(message: RawMessageBusMessage) -> Unit): suspend () -> Unit {
        // The channel is unlimited, so this send does not wait for the registration to be
        // processed.
        actor.send(Message.Receive(onNewMessage))

        // Unsubscribing needs the same lambda instance that was registered, which this closure
        // keeps.
        return {
            actor.send(Message.CleanUp(onNewMessage))
        }
    }

    internal suspend fun awaitCompletionForTests() {
        val deferred = CompletableDeferred<Unit>()
        // Requests are handled in order, so completion means every earlier request was processed,
        // though receiver jobs it launched may still be running.
        actor.send(Message.TestOnlySync(deferred))
        deferred.await()
    }

    companion object {

        /**
         * The one shared instance of Raw Message Bus to be used by the entire application
         */
        val SHARED = RawMessageBus()
    }
}
