package com.amazon.wellness.platform.coroutines

import kotlin.coroutines.coroutineContext
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.actor

private val defaultDebounceOptions = DebounceOptions(5_000, 10)

/**
 * Returns a simple debounce function that allows you to bundle duplicate (or spam) calls and only
 * execute the last call / most recent data.
 * It is also possible to define a maximum amount of calls after which the block will be executed.
 * Only calls made into the channel of the actor can affect the behavior, as it's not possible to cancel
 * any job executing the [block].
 *
 * *** NOTE ***
 * * This function uses the GlobalScope field. If in doubt use the [debounce] overload that is called
 * on your own [CoroutineScope].
 *
 * The setup is as follows:
 * ```
 * val f = debounce {
 *      deboucedDone()
 *  }
 * ...
 * f() // Will throttle or delay the execution
 * f() // Will - if the first debounced call is still pending - restart the delay
 * ```
 *
 * The block will be executed once no further call arrived for [DebounceOptions.delayMillis], or
 * as soon as [DebounceOptions.max] calls have been collected.
 *
 * @param ops Change the behavior or debounced calls via this option
 * @param block The block of code you want to only execute periodically or on demand.
 *
 * @return A simple lambda as a [SuspendingFilter] to throttle calls
 */
@Deprecated("This function must be called from within a coroutine scope.")
public fun debounce (ops: DebounceOptions = defaultDebounceOptions, block: suspend () -> Any?): SuspendingFilter {
    return GlobalScope.debounce(ops, block)
}

/**
 * For example usage, see [debounce]. This function allows you to provide your own scope to use,
 * in which the debouncing actor and its delayed calls are run.
 */
public fun CoroutineScope.debounce(ops: DebounceOptions = defaultDebounceOptions, block: suspend () -> Any?): SuspendingFilter {
    val debouncer = actor<Unit>(capacity = ops.sendChannelCapacity) {
        var count = 0
        var job: Job? = null
        // Resetting count after block runs lets the next burst start a fresh batch toward max.
        val doIt = suspend {
            block()
            count = 0
        }
        // The actor handles messages one at a time, so count and job are never touched
        // concurrently from this loop.
        for (message in channel) {
            count++
            // cancel possible still running previous wait async coroutine
            job?.cancel()
            // On reaching max the block runs inline inside the actor, so further sends wait (or
            // buffer up to sendChannelCapacity) until it finishes.
            if (count >= ops.max) {
                doIt()
            } else {
                // Launch a coroutine that awaits delayMillis and - if not canceled through above - does it itself
                job = launch {
                    delay(ops.delayMillis.toLong())
                    doIt()
                }
            }
        }
    }

    return {
        debouncer.send(Unit)
    }
}

/**
 * Repeatedly executes [block], waiting [UntilDoneOptions.delayMillis] between the calls, until the
 * block marks itself as done via the passed [UntilDone].
 */
public suspend fun untilDone(ops: UntilDoneOptions = UntilDoneOptions(), block: suspend (UntilDone) -> Any?) {
    var done = false
    val doneTracker = {
        done = true
    }
    val handle = UntilDone(doneTracker)
    // Checked before the first call too, so the block always runs at least once and the loop exits
    // only after a delay once done is marked.
    if (done) return
    block(handle)
    while (true) {
        // With delayMillis <= 0 the block is re-run back to back without suspending.
        if (ops.delayMillis > 0) {
            delay(ops.delayMillis.toLong())
        }
        if (done) return
        block(handle)
    }
}

/**
 * Simple bridge function to pass your callback interfaces to the awaiting state by using provided
 * the [CompletableDeferred] and awaiting.
 */
public suspend fun<R> deferredBridge(block: suspend (CompletableDeferred<R>) -> Unit): R {
    val deferred = CompletableDeferred<R>()
    // Suspends until block's callback completes the deferred; never completing it suspends
    // forever.
    block(deferred)
    return deferred.await()
}

/**
 * Pairify will take A and B and make a Pair out of it.
 */
public fun<T, F> T.pairify(f: F): Pair<T, F> {
    return this to f
}

public suspend fun<T> retry (strategy: RetryStrategy, retryIf: (t: Throwable) -> Boolean = { true }, block: suspend () -> T): RetryResult<T> {
    var attempts = 0
    var e: Throwable = RuntimeException("Failed to process retries.")

    // Stops early once the calling coroutine is cancelled; the Failure then carries the last
    // caught exception, or the placeholder if no attempt ran (also when max <= 0).
    while (attempts < strategy.max && coroutineContext.isActive) {
        attempts++

        try {
            return RetryResult.Success(attempts, block())
        } catch (ex: Exception) {
            e = ex
        }

        if (!retryIf(e)) {
            return RetryResult.Failure(e)
        }

        // No delay after the final attempt, so the Failure is returned at once.
        if (attempts < strategy.max) {
            val retryMillis = executeRetryStrategy(attempts, strategy)
            delay(retryMillis.toLong())
        }
    }

    return RetryResult.Failure(e)
}

/**
 * Execute the given strategy. It might affect the base value and add a random jitter afterwards.
 * Returns the expected delay in milliseconds.
 */
private fun executeRetryStrategy (attempts: Int, strategy: RetryStrategy): Int = when (strategy) {
    is RetryStrategy.Exponential -> {
        // Exponential growth: with base 100, exponent 2 and attempt 3 this is 100 * 2^2 = 400,
        // then capped at limit before jitter is added, so the result can exceed limit by up to
        // jitterRange - 1.
        val baseWithIncrement = min(
            strategy.limit,
            strategy.base * strategy.exponent.toDouble().pow((attempts - 1).toDouble()).toInt()
        )
        baseWithIncrement + getRandomInRange(strategy.jitterRange)
    }
    is RetryStrategy.Linear -> {
        // Linear growth: base 100, increment 50, attempt 3 gives 100 + 2 * 50 = 200, capped at
        // limit.
        val baseWithIncrement = min(strategy.limit, (strategy.base + (attempts - 1) * strategy.increment))
        baseWithIncrement + getRandomInRange(strategy.jitterRange)
    }
    is RetryStrategy.Constant -> strategy.base + getRandomInRange(strategy.jitterRange)
    is RetryStrategy.Custom -> {
        strategy.strategy(attempts).toInt()
    }
}

/**
 * Returns a random value between [min] and max - 1.
 */
private fun getRandomInRange(max: Int, min: Int = 0): Int {
    // Builds and shuffles the whole range on every call, so cost grows with its width; an empty
    // range (max <= min) yields min.
    return if (max <= min) min else (min until max).shuffled().last()
}
