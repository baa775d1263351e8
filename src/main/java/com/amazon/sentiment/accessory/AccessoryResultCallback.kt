package com.amazon.sentiment.accessory

import com.amazon.sentiment.SentimentResult

/**
 * Stateless no-op callback that ignores the sentiment result it receives.
 */
internal object AccessoryResultCallback : (SentimentResult) -> Unit {
    /**
     * Discards every SentimentResult, so results routed here are dropped without any state change
     * or error.
     */
    override fun invoke(result: SentimentResult) = Unit
}
