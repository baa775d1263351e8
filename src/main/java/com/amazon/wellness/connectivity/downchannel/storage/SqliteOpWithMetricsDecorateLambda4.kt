package com.amazon.wellness.connectivity.downchannel.storage

import com.amazon.client.metrics.thirdparty.MetricEvent

// Runs the wrapped storage operation against the decorating metric event and passes its result through
suspend fun <T> SQLiteDownChannelDataStore.sqliteOpWithMetricsDecorateLambda4(thisDecorate: MetricEvent, block: suspend (MetricEvent) -> T): T = block(thisDecorate)
