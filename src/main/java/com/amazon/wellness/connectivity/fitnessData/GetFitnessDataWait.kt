package com.amazon.wellness.connectivity.fitnessData

import kotlinx.coroutines.delay

/**
 * The default way to suspend for [GetFitnessDataHandler.busyWaiter].
 */
internal suspend fun waitMillis(millis: Long) = delay(millis)
