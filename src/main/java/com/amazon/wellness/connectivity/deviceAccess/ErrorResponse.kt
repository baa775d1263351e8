/*
 * Error type and message, both nullable, held in a Property's error field.
 */
package com.amazon.wellness.connectivity.deviceAccess

data class ErrorResponse(
    val type: String?,
    val message: String?
)
