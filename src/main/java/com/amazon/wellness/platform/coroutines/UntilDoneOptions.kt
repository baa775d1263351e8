/*
 * Holds one delay setting in milliseconds, which defaults to zero.
 */
package com.amazon.wellness.platform.coroutines

data class UntilDoneOptions (val delayMillis: Int = 0)
