package com.amazon.sentiment.connectivity

/**
 * Provides callback to handle state changes in the device connection.
 * The methods in this interface should be simple callbacks, that immediately place information onto
 * another thread for processing.
 */
interface StateChangeHandler {

    /**
     * Called when the state of the connection to the companion device changes.
     *
     * @param newState is the new state to be set
     */
    fun onStateChanged(newState: VbmDeviceState)

    /**
     * Called to handle an error when setting the state
     */
    fun onError(message: String?, errorCode: VbmDeviceErrorCode = VbmDeviceErrorCode.UNKNOWN)
}
