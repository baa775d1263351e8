/*
 * Retry strategy variants and their parameters: exponential, linear, constant, or a custom
 * function from Int to Int.
 */
package com.amazon.wellness.platform.coroutines

/**
 * max takes each subclass's maxRetries, which defaults to 1; every variant except Custom also
 * defaults jitterRange to 200.
 */
sealed class RetryStrategy(val max: Int) {
    class Exponential(
        val base: Int,
        val exponent: Int,
        val limit: Int,
        val jitterRange: Int = 200,
        maxRetries: Int = 1
    ) : RetryStrategy(maxRetries)

    class Linear(
        val base: Int,
        val increment: Int,
        val limit: Int,
        val jitterRange: Int = 200,
        maxRetries: Int = 1
    ) : RetryStrategy(maxRetries)

    class Constant(
        val base: Int,
        val jitterRange: Int = 200,
        maxRetries: Int = 1
    ) : RetryStrategy(maxRetries)

    class Custom(
        val strategy: (Int) -> Int,
        maxRetries: Int = 1
    ) : RetryStrategy(maxRetries)
}
