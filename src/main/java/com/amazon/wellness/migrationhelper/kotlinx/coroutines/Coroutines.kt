/*
 * Lets older call sites keep this package's names while running on kotlinx.coroutines: most
 * functions pass their arguments unchanged to the matching library call, and the typealiases make
 * the old type names the library types themselves. Library functions are imported under
 * kotlinx-prefixed aliases so each wrapper body names the library version and not a same-named
 * wrapper in this file. Beyond forwarding, the code converts TimeUnit times to milliseconds,
 * widens Int times to Long, and answers isCompletedExceptionallyOrCancelled with isCancelled.
 */
package com.amazon.wellness.migrationhelper.kotlinx.coroutines

import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher as kotlinxAsCoroutineDispatcher
import kotlinx.coroutines.async as kotlinxAsync
import kotlinx.coroutines.awaitAll as kotlinxAwaitAll
import kotlinx.coroutines.cancel as kotlinxCancel
import kotlinx.coroutines.isActive as kotlinxIsActive
import kotlinx.coroutines.launch as kotlinxLaunch

/**
 * The return type is declared as CoroutineDispatcher, so callers cannot reach the close method of
 * the library's ExecutorCoroutineDispatcher without a cast.
 */
@Deprecated("kotlinx.coroutines.asCoroutineDispatcher is a drop-in replacement for this.", ReplaceWith("asCoroutineDispatcher", imports = ["kotlinx.coroutines.asCoroutineDispatcher"]))
fun Executor.asCoroutineDispatcher(): CoroutineDispatcher {
    return kotlinxAsCoroutineDispatcher()
}

/**
 * The defaults equal the library's, so omitted arguments behave the same as a direct kotlinx async
 * call.
 */
@Deprecated("kotlinx.coroutines.async is a drop-in replacement for this.", ReplaceWith("async", imports = ["kotlinx.coroutines.async"]))
fun <T> CoroutineScope.async(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> T
): Deferred<T> {
    return kotlinxAsync(context, start, block)
}

/**
 * Returns the results in list order; an empty list returns an empty list at once, and the first
 * failure makes the call throw.
 */
@Deprecated("kotlinx.coroutines.awaitAll is a drop-in replacement for this.", ReplaceWith("awaitAll", imports = ["kotlinx.coroutines.awaitAll"]))
suspend fun <T> List<Deferred<T>>.awaitAll(): List<T> = kotlinxAwaitAll()

/**
 * The spread operator passes the array to the library's vararg awaitAll, which keeps the argument
 * order.
 */
@Deprecated("kotlinx.coroutines.awaitAll is a drop-in replacement for this.", ReplaceWith("awaitAll", imports = ["kotlinx.coroutines.awaitAll"]))
suspend inline fun <T> awaitAll(vararg deferreds: Deferred<T>): List<T> = kotlinxAwaitAll(*deferreds)

/**
 * Cancels this context's Job with cause, and does nothing when the context holds no Job.
 */
@Deprecated("kotlinx.coroutines.cancel is a drop-in replacement for this.", ReplaceWith("cancel", imports = ["kotlinx.coroutines.cancel"]))
fun CoroutineContext.cancel(cause: CancellationException? = null): Unit = kotlinxCancel(cause)

/**
 * TimeUnit.toMillis truncates: delay(2, SECONDS) waits 2000 ms, but delay(900, MICROSECONDS)
 * becomes 0 ms and does not wait.
 */
@Deprecated("kotlinx.coroutines.delay is a replacement for this that always takes a millisecond time.")
suspend fun delay(time: Long, timeUnit: TimeUnit = TimeUnit.MILLISECONDS) = kotlinx.coroutines.delay(timeUnit.toMillis(time))

/**
 * Widening keeps the value, so delay(250) waits 250 ms.
 */
@Deprecated("kotlinx.coroutines.delay is a replacement for this that always takes a `Long` input.")
suspend fun delay(timeMillis: Int) = kotlinx.coroutines.delay(timeMillis.toLong())

/**
 * True when the context has no Job; otherwise it is the Job's isActive.
 */
@Deprecated("kotlinx.coroutines.isActive is a drop-in replacement for this.", ReplaceWith("isActive", imports = ["kotlinx.coroutines.isActive"]))
val CoroutineContext.isActive: Boolean get() = kotlinxIsActive
/**
 * Checks the scope's coroutineContext in the same way.
 */
@Deprecated("kotlinx.coroutines.isActive is a drop-in replacement for this.", ReplaceWith("isActive", imports = ["kotlinx.coroutines.isActive"]))
val CoroutineScope.isActive: Boolean get() = coroutineContext.kotlinxIsActive

/**
 * Works like async, but the returned Job carries no result value.
 */
@Deprecated("kotlinx.coroutines.launch is a drop-in replacement for this.", ReplaceWith("launch", imports = ["kotlinx.coroutines.launch"]))
fun CoroutineScope.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): Job {
    return kotlinxLaunch(context, start, block)
}

/**
 * This deprecation has no ReplaceWith, so IDE quick-fixes cannot rewrite calls; the message points
 * to a single-thread executor, or to an actor that runs queued work one item at a time.
 */
@Deprecated(
    "\n" +
    "    Callers should switch to `Executors.newSingleThreadExecutor().asCoroutineDispatcher(). Also consider using a simple\n" +
    "    actor to ensure that your code is linearized across `suspend` calls:\n" +
    "    ```\n" +
    "    private val singleThreadedActor = GlobalScope.actor<suspend () -> Unit> {\n" +
    "        for (work in channel) {\n" +
    "            work()\n" +
    "        }\n" +
    "    }\n" +
    "\n" +
    "    private suspend inline fun <T> doLinearly(crossinline work: suspend () -> T): T {\n" +
    "        val result = CompletableDeferred<T>()\n" +
    "        singleThreadedActor.send {\n" +
    "            try {\n" +
    "                result.complete(work())\n" +
    "            } catch (exception: Exception) {\n" +
    "                result.completeExceptionally(exception)\n" +
    "            }\n" +
    "        }\n" +
    "        return result.await()\n" +
    "    }\n" +
    "    ```\n")
/**
 * The returned dispatcher runs on one dedicated thread with the given name; the caller owns it and
 * must close it to release that thread.
 */
fun newSingleThreadContext(name: String): ExecutorCoroutineDispatcher {
    return kotlinx.coroutines.newSingleThreadContext(name)
}

/**
 * Blocks the calling thread until block and its children finish, then returns block's result.
 */
@Deprecated("kotlinx.coroutines.runBlocking is a drop-in replacement for this.", ReplaceWith("runBlocking", imports = ["kotlinx.coroutines.runBlocking"]))
fun <T> runBlocking(context: CoroutineContext = EmptyCoroutineContext, block: suspend CoroutineScope.() -> T): T =
    kotlinx.coroutines.runBlocking(context, block)

/**
 * Hands block a wrapper built around the library's cancellable continuation; the call returns once
 * that continuation is resumed, or throws if it is cancelled.
 */
@Deprecated("kotlinx.coroutines.suspendCancellableCoroutine is a drop-in replacement for this.", ReplaceWith("suspendCancellableCoroutine", imports = ["kotlinx.coroutines.suspendCancellableCoroutine"]))
suspend inline fun <T> suspendCancellableCoroutine(
    holdCancellability: Boolean = false,
    crossinline block: (CancellableContinuation<T>) -> Unit
): T = kotlinx.coroutines.suspendCancellableCoroutine<T> { internal ->
    block(InternalContinuation(internal))
}

/**
 * block has no CoroutineScope receiver, so it is called from inside the library's scoped lambda,
 * which runs in context merged into the caller's context.
 */
@Deprecated("kotlinx.coroutines.withContext is a drop-in replacement for this.", ReplaceWith("withContext", imports = ["kotlinx.coroutines.withContext"]))
suspend inline fun <T> withContext(
    context: CoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    crossinline block: suspend () -> T
): T = kotlinx.coroutines.withContext(context) {
    block()
}

/**
 * For example, withTimeout(3, SECONDS) allows 3000 ms; a time that truncates to 0 ms times out at
 * once, and expiry throws TimeoutCancellationException.
 */
@Deprecated("kotlinx.coroutines.withTimeout is the replacement for this, but always takes millisecond time.")
suspend fun <T> withTimeout(time: Long, timeUnit: TimeUnit = TimeUnit.MILLISECONDS, block: suspend CoroutineScope.() -> T): T =
    kotlinx.coroutines.withTimeout(timeUnit.toMillis(time), block)

/**
 * For example, withTimeout(500) is the same as a 500 ms library withTimeout.
 */
@Deprecated("kotlinx.coroutines.withTimeout is the replacement for this, but always takes a `Long` time value.")
suspend fun <T> withTimeout(timeMillis: Int, block: suspend CoroutineScope.() -> T): T = kotlinx.coroutines.withTimeout(timeMillis.toLong(), block)

/**
 * A timeout yields null, so a block that itself returns null looks the same as a timeout.
 */
@Deprecated("kotlinx.coroutines.withTimeoutOrNull is a drop-in replacement for this.", ReplaceWith("withTimeoutOrNull", imports = ["kotlinx.coroutines.withTimeoutOrNull"]))
suspend fun <T> withTimeoutOrNull(timeMillis: Long, block: suspend CoroutineScope.() -> T): T? {
    return kotlinx.coroutines.withTimeoutOrNull(timeMillis, block)
}

/**
 * CommonPool maps to Dispatchers.IO and not to Dispatchers.Default, so CommonPool and
 * DefaultDispatcher are different dispatchers.
 */
@Deprecated("kotlinx.coroutines.Dispatchers.IO is a drop-in replacement for this.", ReplaceWith("Dispatchers.IO", imports = ["kotlinx.coroutines.Dispatchers"]))
val CommonPool: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO

@Deprecated("kotlinx.coroutines.Dispatchers.Default is a drop-in replacement for this.", ReplaceWith("Dispatchers.Default", imports = ["kotlinx.coroutines.Dispatchers"]))
val DefaultDispatcher: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Default

/**
 * Unconfined runs the coroutine in whichever thread starts it or resumes it.
 */
@Deprecated("kotlinx.coroutines.Dispatchers.Unconfined is a drop-in replacement for this.", ReplaceWith("Dispatchers.Unconfined", imports = ["kotlinx.coroutines.Dispatchers"]))
val Unconfined: CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Unconfined

/**
 * Lower-case and getter forms of [DefaultDispatcher] and [CommonPool], as older callers name them.
 */
@get:JvmName("defaultDispatcher")
val defaultDispatcher: CoroutineDispatcher get() = DefaultDispatcher

/**
 * JvmName gives this function the JVM name defaultDispatcherOf, keeping it apart from the getter
 * of the defaultDispatcher property; both return DefaultDispatcher.
 */
@Deprecated("kotlinx.coroutines.Dispatchers.Default is a drop-in replacement for this.", ReplaceWith("Dispatchers.Default", imports = ["kotlinx.coroutines.Dispatchers"]))
@JvmName("defaultDispatcherOf")
fun getDefaultDispatcher(): CoroutineDispatcher = DefaultDispatcher

/**
 * The getter's JVM name is commonPool instead of getCommonPool; each read returns CommonPool,
 * which is the Dispatchers.IO instance.
 */
@get:JvmName("commonPool")
val commonPool: CoroutineDispatcher get() = CommonPool

/**
 * Creates an incomplete deferred; when a parent Job is given, cancelling that parent also cancels
 * this deferred.
 */
@Deprecated("kotlinx.coroutines.CompletableDeferred is a drop-in replacement for this.", ReplaceWith("CompletableDeferred", imports = ["kotlinx.coroutines.CompletableDeferred"]))
fun <T> CompletableDeferred(parent: Job? = null): CompletableDeferred<T> = kotlinx.coroutines.CompletableDeferred(parent)

/**
 * The deferred is already completed with value, so await returns it without suspending.
 */
@Deprecated("kotlinx.coroutines.CompletableDeferred is a drop-in replacement for this.", ReplaceWith("CompletableDeferred", imports = ["kotlinx.coroutines.CompletableDeferred"]))
fun <T> CompletableDeferred(value: T): CompletableDeferred<T> = kotlinx.coroutines.CompletableDeferred(value)

/**
 * The library adds a new Job when context has none, so the scope can always be cancelled.
 */
@Deprecated("kotlinx.coroutines.CoroutineScope is a drop-in replacement for this.", ReplaceWith("CoroutineScope", imports = ["kotlinx.coroutines.CoroutineScope"]))
fun CoroutineScope(context: CoroutineContext): CoroutineScope = kotlinx.coroutines.CoroutineScope(context)

/**
 * The job stays active until complete or cancel is called on it; when a non-null parent is given,
 * cancelling the parent also cancels this job.
 */
@Deprecated("kotlinx.coroutines.Job is a drop-in replacement for this.", ReplaceWith("Job", imports = ["kotlinx.coroutines.Job"]))
fun Job(parent: Job? = null): CompletableJob = kotlinx.coroutines.Job(parent)

@Deprecated(
    "\n" +
    "    kotlinx.coroutines.isCancelled is the replacement for this. Note that the distinction between cancellation and\n" +
    "    exceptional completion is no longer available since Kotlin 1.3; for more information, see:\n" +
    "    https://github.com/Kotlin/kotlinx.coroutines/issues/220\n" +
    "\n" +
    "    Rather than relying on this information, consider modeling your work states explicitly using sealed classes.\n"
)
/**
 * For a kotlinx Deferred, isCancelled is true after cancel and also after the block failed, so
 * both cases give true.
 */
val <T> Deferred<T>.isCompletedExceptionallyOrCancelled: Boolean get() = isCancelled

/**
 * Each typealias is the library type itself, so values pass between the old and new names without
 * conversion.
 */
@Deprecated("kotlinx.coroutines.CancellationException is a drop-in replacement for this.", ReplaceWith("CancellationException", imports = ["kotlinx.coroutines.CancellationException"]))
typealias CancellationException = kotlinx.coroutines.CancellationException

@Deprecated("kotlinx.coroutines.CoroutineDispatcher is a drop-in replacement for this.", ReplaceWith("CoroutineDispatcher", imports = ["kotlinx.coroutines.CoroutineDispatcher"]))
typealias CoroutineDispatcher = kotlinx.coroutines.CoroutineDispatcher

@Deprecated("kotlinx.coroutines.CoroutineScope is a drop-in replacement for this.", ReplaceWith("CoroutineScope", imports = ["kotlinx.coroutines.CoroutineScope"]))
typealias CoroutineScope = kotlinx.coroutines.CoroutineScope

@Deprecated("kotlinx.coroutines.CoroutineStart is a drop-in replacement for this.", ReplaceWith("CoroutineStart", imports = ["kotlinx.coroutines.CoroutineStart"]))
typealias CoroutineStart = kotlinx.coroutines.CoroutineStart

@Deprecated("kotlinx.coroutines.CompletableDeferred is a drop-in replacement for this.", ReplaceWith("CompletableDeferred", imports = ["kotlinx.coroutines.CompletableDeferred"]))
typealias CompletableDeferred<T> = kotlinx.coroutines.CompletableDeferred<T>

@Deprecated("kotlinx.coroutines.Job is a drop-in replacement for this.", ReplaceWith("Job", imports = ["kotlinx.coroutines.Job"]))
typealias Job = kotlinx.coroutines.Job

/**
 * This is the exception that the withTimeout wrappers above throw when the time runs out.
 */
@Deprecated("kotlinx.coroutines.TimeoutCancellationException is a drop-in replacement for this.", ReplaceWith("TimeoutCancellationException", imports = ["kotlinx.coroutines.TimeoutCancellationException"]))
typealias TimeoutCancellationException = kotlinx.coroutines.TimeoutCancellationException
