package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.capabilities.bulkdata.exceptions.BulkDataException
import com.amazon.alexa.accessory.protocol.Common

/**
 * Callback class to handle header deletion failures
 */
internal class ClearHeaderDeletionHandler(
    private val onHeaderDeletionSuccess: (headerId: String) -> Unit,
    private val headerId: String,
    private val onHeaderDeletionFailure: (headerId: String, error: Throwable) -> Unit,
) : (Throwable) -> Unit {

    /**
     * Handles an error raised while deleting the header from the accessory
     *
     * @param exception the error raised by the deletion
     */
    override fun invoke(exception: Throwable) {
        // NOT_FOUND from a BulkDataException means the header is already gone, so callers see
        // success instead of an error for an idempotent delete.
        if (
            exception is BulkDataException &&
            exception.errorCode == Common.ErrorCode.NOT_FOUND
        ) {
            // the accessory doesn't have this header anymore,
            // so it counts as deleted
            onHeaderDeletionSuccess(headerId)
        } else {
            // any other error is reported as a deletion failure
            onHeaderDeletionFailure(headerId, exception)
        }
    }
}
