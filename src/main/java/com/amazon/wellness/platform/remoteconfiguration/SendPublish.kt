/*
 * Awaits the subscriber actor, then sends a Publish message bundling the label, nullable config
 * and error, and deferred.
 */
package com.amazon.wellness.platform.remoteconfiguration

import kotlinx.coroutines.CompletableDeferred
import org.json.JSONObject

internal suspend fun sendPublish(configVersionLabel: String, config: JSONObject?, error: Throwable?, it: CompletableDeferred<Unit>) {
    subscriberActor.await().send(SubscriberActorMessage.Publish(configVersionLabel, config, error, it))
}
