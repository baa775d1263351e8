package com.amazon.wellness.platform.remoteconfiguration

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel

import org.json.JSONObject

private const val TAG = "RemoteCfg"
/**
 * 1000 ms * 60 * 60 * 4 = 14,400,000 ms between scheduled jobs.
 */
private const val DEFAULT_JOB_INTERVAL_MS = 1000L * 60 * 60 * 4 // 4 hours
internal val configSubscribers = ConcurrentHashMap<String, List<Channel<JSONObject>>>()
internal val initialized = CompletableDeferred<Unit>()
/**
 * Stays incomplete until the actor's channel is supplied; awaiting it suspends until then.
 */
internal val subscriberActor = CompletableDeferred<SendChannel<SubscriberActorMessage>>()
