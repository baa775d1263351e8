/*
 * Exposes a UserDataEraser, created from the React context at construction, to JavaScript. Each
 * method runs one of the eraser's boolean-returning erase calls synchronously on the calling
 * thread. A true result resolves the promise with null, and a false result rejects it with that
 * method's own error code.
 */
package com.amazon.sentiment.shim

import com.amazon.sentiment.UserDataEraser
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class UserDataEraserModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    companion object {
        /**
         * The string value differs from the constant's name, and JavaScript sees only the string
         * E_FAILED_TO_ERASE_ALL_USER_DATA.
         */
        private const val E_FAILED_TO_ERASE_USER_DATA = "E_FAILED_TO_ERASE_ALL_USER_DATA"
        private const val E_FAILED_TO_ERASE_HISTORICAL_DATA = "E_FAILED_TO_ERASE_HISTORICAL_DATA"
    }

    val dataEraser = UserDataEraser(reactContext)

    @ReactMethod
    fun eraseAllLocalData(promise: Promise) {
        val succeeded = dataEraser.eraseAllLocalData()

        if (succeeded) {
            promise.resolve(null)
        } else {
            // The rejection carries only the code string, with no message or cause attached.
            promise.reject(E_FAILED_TO_ERASE_USER_DATA)
        }
    }

    @ReactMethod
    fun eraseHistoricalLocalData(promise: Promise) {
        val succeeded = dataEraser.eraseHistoricalLocalData()

        if (succeeded) {
            promise.resolve(null)
        } else {
            promise.reject(E_FAILED_TO_ERASE_HISTORICAL_DATA)
        }
    }

    /**
     * Required by React Native:
     * This name is used to access this native module from JavaScript
     */
    override fun getName() = "UserDataEraser"
}
