/*
 * Settings for debouncing; the send channel defaults to unlimited capacity.
 */
package com.amazon.wellness.platform.coroutines

import kotlinx.coroutines.channels.Channel

data class DebounceOptions(
    val delayMillis: Int,
    val max: Int,
    val sendChannelCapacity: Int = Channel.UNLIMITED
)
