package com.amazon.wellness.datapipeline

import com.amazon.wellness.platform.util.PollingOptions

/**
 * Polling limit is Int.MAX_VALUE with a zero second argument; meaning depends on PollingOptions.
 */
internal val pollOptions = PollingOptions(Int.MAX_VALUE, 0)
