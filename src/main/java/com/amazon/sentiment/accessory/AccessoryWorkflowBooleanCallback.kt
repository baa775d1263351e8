package com.amazon.sentiment.accessory

/**
 * Stateless no-op callback that ignores the boolean it receives.
 */
internal object AccessoryWorkflowBooleanCallback : (Boolean) -> Unit {
    /**
     * Returns Unit for any input, so passing this where a listener is required has no effect; one
     * shared instance serves all callers.
     */
    override fun invoke(value: Boolean) = Unit
}
