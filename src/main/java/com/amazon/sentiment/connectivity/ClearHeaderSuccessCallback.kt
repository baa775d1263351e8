package com.amazon.sentiment.connectivity

/**
 * Callback for when headers been cleared successfully from the accessory
 */
internal class ClearHeaderSuccessCallback(
    private val onHeaderDeletionSuccess: (String) -> Unit,
    private val headerId: String,
) : () -> Unit {
    /**
     * Forwards the stored headerId, so one instance serves exactly one header.
     */
    override fun invoke() {
        onHeaderDeletionSuccess(headerId)
    }
}
