@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.amazon.wellness.connectivity.state

/**
 * Gets all persisted [AccessoryState]s for a specific accessory, keyed by feature.
 * Values that are not strings or cannot be deserialized are returned as [AccessoryState.UnsetState].
 * If no states are stored for the accessory, an empty map is returned.
 */
internal class GetAllAccessoryStatesLambda(
    completion: kotlin.coroutines.Continuation<Any?>?,
    private val store: com.amazon.wellness.connectivity.state.SharedPreferencesAccessoryStateStore,
    private val continuation: kotlin.coroutines.Continuation<*>?,
    private val accessoryIdentifier: String
) : kotlin.coroutines.jvm.internal.SuspendLambda(2, completion),
    kotlin.jvm.functions.Function2<Any?, Any?, Any?> {
    /**
     * Only state 0 exists because the body never suspends, so any other label means the coroutine
     * was resumed without being started.
     */
    private var label: Int = 0
    private lateinit var p: kotlinx.coroutines.CoroutineScope

    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        when (this.label) {
            0 -> {
                // A failed incoming result is rethrown before any SharedPreferences read happens.
                result.throwOnFailure()
                try {
                    // Keys that belong to other accessories are dropped, and each remaining key
                    // becomes its feature. An accessory with nothing stored yields an empty map,
                    // not an exception.
                    val sharedPreferences = store.sharedPreferences
                    // Filter to only keys matching this accessory and extract features
                    return sharedPreferences.all
                        .filterKeys { accessoryIdentifier == com.amazon.wellness.connectivity.state.SharedPreferencesAccessoryStateStore.getAccessoryIdentifier(it) }
                        .mapKeys { com.amazon.wellness.connectivity.state.SharedPreferencesAccessoryStateStore.getFeature(it.key) }
                        .mapValues { (_, data) ->
                            (data as? String)
                                ?.let { store.deserialize(accessoryIdentifier, it) }
                                ?: com.amazon.wellness.connectivity.state.AccessoryState.UnsetState
                        }
                } catch (e: kotlin.IllegalStateException) {
                    // Both caught exception types are rewrapped as AccessoryStateStoreException so
                    // callers handle a single store failure type. The cause is kept.
                    throw com.amazon.wellness.connectivity.state.AccessoryStateStoreException("[getAllAccessoryStates] Error accessing SharedPreferences", e)
                } catch (e: kotlin.ClassCastException) {
                    throw com.amazon.wellness.connectivity.state.AccessoryStateStoreException("[getAllAccessoryStates] SharedPreferences did not contain a value of the expected type", e)
                }
            } else -> throw kotlin.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    override fun create(value: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<kotlin.Unit> {
        // Each invocation gets a fresh instance so label starts at 0, while store and
        // accessoryIdentifier are copied across unchanged.
        val lambda = GetAllAccessoryStatesLambda(completion as kotlin.coroutines.Continuation<Any?>, this.store, this.continuation, this.accessoryIdentifier)
        lambda.p = value as kotlinx.coroutines.CoroutineScope
        return lambda as kotlin.coroutines.Continuation<kotlin.Unit>
    }

    override fun invoke(value: Any?, completion: Any?): Any? {
        // This runs synchronously and returns the map directly, because invokeSuspend has no
        // suspension point.
        return (create(value, completion as kotlin.coroutines.Continuation<*>) as GetAllAccessoryStatesLambda).invokeSuspend(
            kotlin.Result.success(Unit)
        )
    }
}
