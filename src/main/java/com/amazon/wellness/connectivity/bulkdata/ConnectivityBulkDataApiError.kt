/*
 * Unchecked errors of the bulk data API, each with a message and an optional cause. The sealed
 * hierarchy lets a `when` match all three cases exhaustively.
 */
package com.amazon.wellness.connectivity.bulkdata

sealed class ConnectivityBulkDataApiError(message: String, cause: Throwable? = null) : RuntimeException(
    message,
    cause) {
    class InvalidCategory(message: String, cause: Throwable? = null) : ConnectivityBulkDataApiError(
        message,
        cause)
    class HandlerAlreadyRegistered(message: String, cause: Throwable? = null) : ConnectivityBulkDataApiError(
        message,
        cause)
    class AccessoryNotRegistered(message: String, cause: Throwable? = null) : ConnectivityBulkDataApiError(
        message,
        cause)
}
