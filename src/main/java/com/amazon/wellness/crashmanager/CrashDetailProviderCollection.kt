/*
 * Merges the detail pairs of every provider in the wrapped map.
 */
package com.amazon.wellness.crashmanager

class CrashDetailProviderCollection(
    val keyToProvider: Map<String, CrashDetailProviderInterface>
    ) : Map<String, CrashDetailProviderInterface> by keyToProvider {

        fun generateCrashDetails(): Map<String, String> {
            // Duplicate detail keys keep the last-iterated provider's value; outer map keys are
            // dropped.
            return this.map {
                it.value.getKeyValuePairsImmediately()
            }.fold(mapOf()) { accumulator, map ->
                accumulator + map
            }
        }
}
