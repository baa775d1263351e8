/*
 * Message types for subscribing to, publishing and listing configs by version label. Each message
 * carries a CompletableDeferred, so the sender can await its handling or, for List, the set of
 * labels.
 */
package com.amazon.wellness.platform.remoteconfiguration

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel

import org.json.JSONObject

internal sealed class SubscriberActorMessage {
  class Subscribe(
      val configVersionLabel: String,
      val channel: Channel<JSONObject>,
      val done: CompletableDeferred<Unit>
  ) : SubscriberActorMessage()

  class Publish(
      val configVersionLabel: String,
      val config: JSONObject?,
      val error: Throwable?,
      val done: CompletableDeferred<Unit>
  ) : SubscriberActorMessage()

  class List(
      val result: CompletableDeferred<Set<String>>
  ) : SubscriberActorMessage()
}
