package com.amazon.wellness.platform.remoteconfiguration

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel

internal suspend fun sendSubscribe(channel: Channel<Any?>, configVersionLabel: String, it: CompletableDeferred<Any?>) {
    // The subscription reply is delivered through the deferred, while updates go to the channel.
    subscriberActor.await().send(SubscriberActorMessage.Subscribe(configVersionLabel, channel, it))
}
