/*
 * Exposes a stored last user interaction to React Native JavaScript under the name
 * "NativeLastInteraction". Each bridge method launches a coroutine in the module's scope on the
 * background context and settles its promise when the work ends. Reads turn the stored
 * UserInteraction into a map. Writes check and parse an incoming map before storing it. The
 * timestamp crosses the bridge as decimal text, so both directions convert between Long and
 * String.
 */
package com.amazon.wellness.connectivity.reactNative

import com.amazon.wellness.connectivity.fitnessData.LastInteractionStore
import com.amazon.wellness.connectivity.fitnessData.UserInteraction
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class LastInteractionModule(
    reactContext: ReactApplicationContext,
    private val lastInteractionStore: LastInteractionStore,
    private val backgroundCoroutineContext: CoroutineContext = Dispatchers.Default
) : ScopedReactModule(reactContext, backgroundCoroutineContext) {

    @Suppress("UNUSED")
    @ReactMethod
    fun getLastInteraction(promise: Promise) = launch {
        // Resolves with null when the store holds no interaction.
        promise.resolve(
            lastInteractionStore.getLastInteraction()
                ?.let { serializeForReact(it) }
        )
    }

    @Suppress("UNUSED")
    @ReactMethod
    fun putLastInteraction(interaction: ReadableMap, promise: Promise) = launch {
        // A missing key, a null value or a parse error rejects the promise. The early return then
        // skips the store write.
        val ui = try {
            deserializeFromReact(interaction)
        } catch (ex: Exception) {
            promise.reject(ex)
            return@launch // early return
        }

        lastInteractionStore.putLastInteraction(ui)

        // Resolves only after the store write returns.
        promise.resolve(null)
    }

    private fun deserializeFromReact(map: ReadableMap): UserInteraction = with (map) {
        // require throws IllegalArgumentException with this message, which the catch in
        // putLastInteraction turns into a rejection.
        require(run { hasKey("type") && !isNull("type") }) {
            "type property must be provided and not null"
        }
        require(run { hasKey("timestampMillis") && !isNull("timestampMillis") }) {
            "timestampMillis property must be provided and not null"
        }

        // The timestamp is read as a string and parsed. For example, "1500" becomes 1500L, and
        // non-numeric text throws NumberFormatException.
        UserInteraction(getString("type")!!, getString("timestampMillis")!!.toLong())
    }

    private fun serializeForReact(userInteraction: UserInteraction): WritableMap = Arguments.createMap().also {
        it.putString("type", userInteraction.type)
        // Written as a string to mirror deserializeFromReact, which parses it back with toLong.
        it.putString("timestampMillis", userInteraction.timestamp.toString())
    }

    override fun getName() = "NativeLastInteraction"
}
