@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.amazon.wellness.connectivity.state

import com.amazon.wellness.connectivity.utility.accessoryRedactedName

/**
 * Writes the JSON serialized representation of an [AccessoryState] to SharedPreferences.
 */
internal class PutAccessoryStateLambda(
    completion: kotlin.coroutines.Continuation<Any?>?,
    private val store: com.amazon.wellness.connectivity.state.SharedPreferencesAccessoryStateStore,
    private val continuation: kotlin.coroutines.Continuation<*>?,
    private val accessoryIdentifier: String,
    private val feature: Int,
    private val value: com.amazon.wellness.connectivity.state.AccessoryState
) : kotlin.coroutines.jvm.internal.SuspendLambda(2, completion),
    kotlin.jvm.functions.Function2<Any?, Any?, Any?> {
    /**
     * The label stays 0 because nothing here suspends. Resuming in any other state is rejected.
     */
    private var label: Int = 0
    private lateinit var p: kotlinx.coroutines.CoroutineScope

    override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
        when (this.label) {
            0 -> {
                result.throwOnFailure()
                val key = com.amazon.wellness.connectivity.state.SharedPreferencesAccessoryStateStore.getKeyName(accessoryIdentifier, feature)
                // Serialization happens before the editor is opened, so a state that fails to
                // serialize never reaches SharedPreferences. The accessory is redacted in the
                // message rather than named.
                val json = try {
                    store.mapper.writeValueAsString(value)
                } catch (e: com.fasterxml.jackson.core.JsonProcessingException) {
                    // The state could not be serialized to JSON
                    throw com.amazon.wellness.connectivity.state.AccessoryStateStoreException("Failed to serialize accessory state for ${accessoryRedactedName()}", e)
                }
                try {
                    // apply() commits to memory at once and writes to disk asynchronously, so a
                    // disk write failure is not reported here. The key combines the accessory and
                    // feature, which means a later put for the same pair overwrites this one.
                    store.sharedPreferences.edit().putString(key, json).apply()
                } catch (e: kotlin.IllegalStateException) {
                    throw com.amazon.wellness.connectivity.state.AccessoryStateStoreException("[putAccessoryState] Error accessing SharedPreferences", e)
                } catch (e: kotlin.ClassCastException) {
                    throw com.amazon.wellness.connectivity.state.AccessoryStateStoreException("[putAccessoryState] SharedPreferences did not contain a value of the expected type", e)
                }
                // Unit is returned only after the edit has been queued, and either failure path
                // throws AccessoryStateStoreException instead.
                return kotlin.Unit
            } else -> throw kotlin.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    override fun create(value: Any?, continuation: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<kotlin.Unit> {
        // The new instance copies the accessory, feature and value, so repeated invocations write
        // the same state.
        val lambda = PutAccessoryStateLambda(continuation as kotlin.coroutines.Continuation<Any?>, this.store, this.continuation, this.accessoryIdentifier, this.feature, this.value)
        lambda.p = value as kotlinx.coroutines.CoroutineScope
        return lambda as kotlin.coroutines.Continuation<kotlin.Unit>
    }

    override fun invoke(value: Any?, continuation: Any?): Any? {
        return (create(value, continuation as kotlin.coroutines.Continuation<*>) as PutAccessoryStateLambda).invokeSuspend(
            kotlin.Result.success(Unit)
        )
    }
}
