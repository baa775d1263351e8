package com.amazon.wellness.platform.metrics

import android.content.Context
import kotlinx.coroutines.CompletableDeferred

object MetricsShared {
    /**
     * Completed once, by setupAndRegister. registerPivot reads it with getCompleted(), which
     * throws IllegalStateException if called before completion.
     */
    internal val pivotProviderCollectionCompletable = CompletableDeferred<PivotProviderCollection>()

    private fun isValidMetricString(string: String): Boolean {
        // The whole string must match. An empty string passes because of the * quantifier.
        return Regex("^[a-zA-Z0-9\\.:@_\\-/]*$").matches(string)
    }

    /**
     * Registers a new Pivot with the module.
     *
     * The registerPivot function is used to register a pivot key and a PivotProviderInterface implementation with the Metrics module.
     * It takes a KeyToPivotProvider object as a parameter, which contains a Pivot key and a corresponding PivotProviderInterface implementation.
     *
     * If the Pivot key is already registered, it throws an exception.
     * If the Pivot key contains invalid characters, it throws an exception.
     * Otherwise, the Pivot key and its corresponding PivotProviderInterface implementation are added to the pivot provider collection.
     *
     * It is important to note that the Pivot key must be unique.
     * Additionally, only alphanumeric characters and some other characters like "." ":" "@" "_" "-" "/" are allowed in the Pivot KEY.
     *
     * @param keyToProvider The KeyToPivotProvider object containing the Pivot key and corresponding PivotProviderInterface implementation.
     */
    fun registerPivot(keyToProvider: KeyToPivotProvider) {
        val key = keyToProvider.key
        val provider = keyToProvider.provider

        // The duplicate check runs before validation, so a repeated invalid key reports the
        // duplicate error.
        if (pivotProviderCollectionCompletable.getCompleted().containsKey(key)) {
            throw Exception("Key $key is registered twice!")
        }

        if (!isKeyValid(keyToProvider)) {
            throw Exception("Key $key: only alphanumeric key is allowed!")
        }

        pivotProviderCollectionCompletable.getCompleted()[key] = provider
    }

    /**
     * Registers a set of [KeyToPivotProvider] objects.
     *
     * @param pivotProviders A set of [KeyToPivotProvider] objects to be registered.
     */
    private fun registerPivot(pivotProviders: Set<KeyToPivotProvider>) {
        pivotProviders.forEach { provider ->
            registerPivot(provider)
        }
    }

    internal fun setupAndRegister(
        context: Context,
        pivotProviders: Set<KeyToPivotProvider>,
    ) {
        // This must complete before registering, since registerPivot calls getCompleted(). On a
        // second call, complete() returns false and the first collection stays. The new pivots are
        // then added to that existing collection and can fail the duplicate check.
        pivotProviderCollectionCompletable.complete(PivotProviderCollection(context = context))
        registerPivot(pivotProviders)
    }

    /**
     * Checks if a given Pivot key is valid or not.
     *
     * @param keyToProvider A KeyToPivotProvider object containing the Pivot key to be checked.
     * @return True if the Pivot key is valid, false otherwise.
     */
    private fun isKeyValid(keyToProvider: KeyToPivotProvider): Boolean {
        val key = keyToProvider.key
        // Dynamic keys may contain '*': it is stripped before the character check, so "steps*" is
        // checked as "steps".
        val cleanKey: String = if (keyToProvider.isKeyDynamic) {
            // remove all `*` characters
            key.replace("*", "")
        } else {
            key
        }

        return isValidMetricString(cleanKey)
    }
}
