@file:JvmName("FitnessDataProviderKt")

package com.amazon.wellness.connectivity.providers

/**
 * The time, in seconds, before a request to get fitness data times out
 */
const val GET_FITNESS_DATA_REQUEST_TIMEOUT_IN_SECONDS: Long = 15
