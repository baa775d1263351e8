/*
 * Serves JSON configuration by label from the helper's current configuration, falling back to its
 * built-in defaults, and lets callers subscribe to a label through channels. All subscription
 * bookkeeping runs in one actor coroutine, which handles subscribe, publish and list messages one
 * at a time. sync() asks the helper to refresh and, on success, re-reads every subscribed label
 * and publishes the result or error to that label's channels. The subscriber map, the
 * initialization marker and the actor channel are top-level, so every instance shares them. Each
 * instance's init starts the initial sync, the schedule and the actor only when they are not yet
 * set up.
 */
package com.amazon.wellness.platform.remoteconfiguration

import android.content.Context
import com.amazon.wellness.platform.coroutines.deferredBridge
import com.amazon.wellness.platform.coroutines.launchInstrumented
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.sanitizeMetricString
import com.amazon.wellness.platform.util.deferredInit
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

private const val TAG = "RemoteCfg"
/**
 * 1000 × 60 × 60 × 4 = 14,400,000 ms.
 */
private const val DEFAULT_JOB_INTERVAL_MS = 1000L * 60 * 60 * 4 // 4 hours
/**
 * Maps each config label to its subscriber channels. In this code the lists change only inside the
 * actor, and entries are never removed, so a label stays here even after all its channels are
 * gone.
 */
internal val configSubscribers = ConcurrentHashMap<String, MutableList<Channel<JSONObject>>>()
/**
 * Shared by all instances; used by deferredInit in init to run the startup work once.
 */
internal val initialized = CompletableDeferred<Unit>()
/**
 * Holds the actor's send side for every instance once createSubscriberActor has run.
 */
internal val subscriberActor = CompletableDeferred<SendChannel<SubscriberActorMessage>>()

/**
 * Enable the client of this API to load configuration from Arcus appconfig service.
 *
 * It is also responsible for loading the config from the builtin default configuration
 * if the requested configuration cannot be found in the Arcus configuration.
 *
 * Clients of this api can access configuration directly (get()) or subscribe to
 * updates via receive().
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class RemoteConfiguration internal constructor(
    private val context: Context,
    internal val helper: RemoteConfigurationHelper = RemoteConfigurationHelper(context),
    internal val metrics : ServiceMetrics = createServiceMetrics(context, "RemoteCfg")
) {
    /**
     * Retrieve config for a specific Amazon Config with a specific version label.
     *
     * @param configVersionLabel Format: "AppConfigName/VersionLabel"
     */
    suspend fun get(configVersionLabel: String): JSONObject = withContext(remoteConfigurationContext) {
        AxleLog.debug("RemoteCfg", "Remote configuration requested: $configVersionLabel")

        metrics.withMetricEvent("get") {
            try {
                // getJSONObject throws JSONException when the label is absent or its value is not
                // a JSON object.
                helper.getCurrentConfiguration().getJSONObject(configVersionLabel)
            } catch (exception: JSONException) {
                AxleLog.error("RemoteCfg", "Requested config $configVersionLabel does not exist in Arcus: $exception")
                // Counts the miss as MissingConfig before falling back.
                metrics.metrics.event(metrics.serviceName, "get") {
                    addCounter("MissingConfig", 1.0)
                }

                // If the defaults lack the label too, this JSONException reaches the caller.
                helper.getMasterDefaultConfiguration().getJSONObject(configVersionLabel)
            }
        }
    }

    /**
     * Retrieve config for a specific Amazon Config with a specific version label,
     * deserialized into [T].
     *
     * @param configVersionLabel Format: "AppConfigName/VersionLabel"
     */
    suspend inline fun <reified T : Any> getTypedConfig(configVersionLabel: String): T =
        jacksonObjectMapper()
            .apply {
                // Extra keys in the config that T does not declare are ignored rather than
                // failing.
                configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            }
            .readValue(
                get(configVersionLabel).toString(),
                T::class.java)

    /**
     * Subscribes to the specified Amazon config with a specific version label.
     *
     * @param configVersionLabel Format: "AppConfigName/VersionLabel"
     */
    suspend fun receive(configVersionLabel: String) : ReceiveChannel<JSONObject> {
        AxleLog.debug("RemoteCfg", "Remote configuration subscribed: $configVersionLabel")

        return metrics.withMetricEvent("receive") {
            // Unlimited capacity means sends never suspend. The current config is queued first, so
            // the subscriber's first element is the value at subscribe time.
            Channel<JSONObject>(Channel.UNLIMITED).also {
                it.send(get(configVersionLabel))
                // The actor's Subscribe branch completes done after adding this channel to
                // configSubscribers.
                deferredBridge<Unit> { done ->
                    sendSubscribe(it, configVersionLabel, done)
                }
            }
        }
    }

    internal suspend fun sync() {
        AxleLog.debug("RemoteCfg", "Syncing remote configuration")

        metrics.withMetricEvent("sync") {
            try {
                // Subscribers are only notified when the helper reports a successful sync.
                if (helper.sync()) {
                    //
                    // Update subscribers if the configuration update is successful.
                    //
                    getSubcribedConfigVersionLabels().forEach {
                        // Exactly one of config or error ends up set, which is what the actor's
                        // Publish branch requires.
                        var config : JSONObject? = null
                        var error : Throwable? = null

                        try {
                            config = get(it)
                        } catch (ex: Throwable) {
                            // A failure for one label is published to that label only; the
                            // remaining labels are still processed.
                            error = ex
                        }

                        publishConfig(it, config, error)
                    }
                }
            } catch (e: Throwable) {
                metrics.metrics.event(metrics.serviceName, "sync") {
                    // With no cause, an IOException is counted as "IOException.UnknownCause".
                    addCounter("${e.javaClass.simpleName}.${e.cause?.javaClass?.simpleName ?: "UnknownCause"}", 1.0)

                    e.message?.let {
                        addCounter(sanitizeMetricString(it), 1.0)
                    }
                }
                // Rethrown after counting so the caller still sees the sync failure.
                throw e
            }
        }
    }

    internal fun setRemoteConfigurationAppId(appId: String) {
        helper.setRemoteConfigurationAppId(appId)
    }

    internal fun getRemoteConfigurationAppId() : String {
        return helper.remoteConfigurationAppId
    }

    private suspend fun publishConfig(
        configVersionLabel: String,
        config: JSONObject?,
        error: Throwable? ) {

        // Waits on the actor's Publish handling for this label.
        deferredBridge<Unit> {
            sendPublish(configVersionLabel, config, error, it)
        }
    }

    /**
     * Return a Set<String> of all the config version labels currently subscribed.
     */
    private suspend fun getSubcribedConfigVersionLabels() : Set<String> = deferredBridge {
        // Answered by the actor's List branch, which returns the map's keys.
        sendConfigVersionLabels(it)
    }

    //region Actor for Subscription
    private fun createSubscriberActor() : SendChannel<SubscriberActorMessage> = GlobalScope.actor<SubscriberActorMessage>(
        context = remoteConfigurationContext,
        capacity = Channel.UNLIMITED) {

        // Messages are handled strictly in arrival order, one at a time, which serializes all
        // changes to the subscriber lists.
        for (message in channel) {
            when (message) {
                is SubscriberActorMessage.Subscribe -> {
                    tryDeferred(message.done) {
                        // The first subscriber for a label creates its list. The same channel
                        // subscribed twice is added twice and receives each publish twice.
                        configSubscribers.getOrPut(message.configVersionLabel, { mutableListOf() }).add(message.channel)
                    }
                }
                is SubscriberActorMessage.Publish -> {
                    tryDeferred(message.done) {
                        // A label with no subscribers gets an empty list, so the loop below does
                        // nothing.
                        val channels = configSubscribers.getOrPut(message.configVersionLabel, { mutableListOf() })
                        val iterator = channels.iterator()

                        while (iterator.hasNext()) {
                            val channel = iterator.next()

                            if (message.error != null) {
                                //
                                // Close the channel with the error if an error was passed in.
                                //
                                channel.close(message.error)
                                // An error closes and drops every channel of the label. Those
                                // subscribers receive the error and get no later updates.
                                iterator.remove()
                            } else if (message.config != null) {
                                try {
                                    // Cannot suspend, since subscriber channels are created with
                                    // unlimited capacity.
                                    channel.send(message.config)
                                } catch (exception: ClosedSendChannelException) {
                                    AxleLog.debug("RemoteCfg", "Removing subscriber because channel is not sendable.")
                                    iterator.remove()
                                } catch (exception: CancellationException) {
                                    AxleLog.debug("RemoteCfg", "Removing subscriber because channel has been cancelled.")
                                    iterator.remove()
                                }
                            } else {
                                // Raised only if the label has at least one channel. tryDeferred
                                // turns it into an exceptional completion of done.
                                throw IllegalArgumentException("Publish config called with no error and no config.")
                            }
                        }
                    }
                }

                is SubscriberActorMessage.List -> {
                    tryDeferred(message.result) {
                        configSubscribers.keys
                    }
                }
            }
        }
    }

    // Any throwable from block, including one thrown inside the actor loop, completes the deferred
    // exceptionally instead of ending the actor. Returns false if the deferred was already
    // completed.
    private inline fun <T> tryDeferred(deferred: CompletableDeferred<T>, block: () -> T): Boolean {
        return try {
            deferred.complete(block())
        } catch (exception: Throwable) {
            deferred.completeExceptionally(exception)
        }
    }
    //endregion

    init {
        //
        // Initialization and the subscriber actor are shared by all instances,
        // so each of them is set up only once.
        //
        deferredInit(initialized) {
            // Runs in the background, so constructing an instance does not wait for the first
            // sync.
            GlobalScope.launchInstrumented("RemoteConfiguration.initialize", remoteConfigurationContext) {
                initialSync()
            }

            // 14,400,000 ms, the same four hours as DEFAULT_JOB_INTERVAL_MS.
            helper.schedule(14400000L)
        }

        deferredInit(subscriberActor) {
            // The first instance's actor then serves the subscriptions of every later instance.
            createSubscriberActor()
        }
    }
}
