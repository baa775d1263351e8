/*
 * Awaits the subscriber actor, then sends a Subscribe message whose label precedes the channel,
 * reversing the parameter order.
 */
package com.amazon.wellness.platform.remoteconfiguration

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import org.json.JSONObject

internal suspend fun sendSubscribe(channel: Channel<JSONObject>, configVersionLabel: String, it: CompletableDeferred<Unit>) {
    subscriberActor.await().send(SubscriberActorMessage.Subscribe(configVersionLabel, channel, it))
}
