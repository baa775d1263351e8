package com.amazon.wellness.connectivity.reactNative

/**
 * A namespace to define Exception Codes which would be used by the error reporting of the bridge
 */
private object ExceptionCodes {
    /**
     * The object is private, so these codes are visible only inside this file.
     */
    const val INVALID_INPUT_EXCEPTION = "InvalidInputException"
    const val DEVICE_BOND_EXCEPTION = "DeviceBondException"
}
