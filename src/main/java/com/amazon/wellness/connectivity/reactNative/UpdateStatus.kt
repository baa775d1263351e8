/*
 * Carries an update's state text, progress value and optional protocol error code.
 */
package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.protocol.Common

internal data class UpdateStatus(
    val state: String?,
    val progress: Float,
    val errorCode: Common.ErrorCode?
)
