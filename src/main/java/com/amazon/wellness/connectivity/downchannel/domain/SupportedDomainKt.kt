@file:JvmName("SupportedDomainKt")

package com.amazon.wellness.connectivity.downchannel.domain

/**
 * The maximum number of supported domains which is capped at 120.
 * The domain ordinal values are limited to 0-119.
 */
internal const val MAX_DOMAIN_COUNT: Byte = (15 * 8).toByte()
