/*
 * Awaits the subscriber actor and sends a List message holding the deferred.
 */
package com.amazon.wellness.platform.remoteconfiguration

import kotlinx.coroutines.CompletableDeferred

internal suspend fun sendConfigVersionLabels(it: CompletableDeferred<Set<String>>) {
    subscriberActor.await().send(SubscriberActorMessage.List(it))
}
