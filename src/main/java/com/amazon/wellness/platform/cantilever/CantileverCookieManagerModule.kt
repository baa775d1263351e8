package com.amazon.wellness.platform.cantilever

import android.webkit.CookieManager

import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

private const val ERROR_COULD_NOT_SET_CANTILEVER_COOKIES = "COULD_NOT_SET_CANTILEVER_COOKIES"

/**
 * Fallback used when the caller passes an empty accessory device type; a null is not handled here,
 * only the empty string.
 */
private const val DYLAN_DEVICE_TYPE = "A2YE7SXTS3AREZ"

/**
 * Fallback used when the caller passes an empty accessory device name.
 */
private const val DYLAN_DEVICE_NAME = "Dylan"

class CantileverCookieManagerModule (private val reactContext: ReactApplicationContext) : ScopedReactModule(reactContext, Dispatchers.Default) {

    /**
     * Authentication instance used to get device tokens and DigitalDeviceSerialNumber (DSN)
     */
    private var authentication: Authentication = Authentication(reactContext.applicationContext)

    /**
     * Promise wrapper function to set cantilever cookies
     *
     * @param accessoryDsn
     * @Param accessoryDeviceType
     * @Param accessoryDeviceName
     * @Param cantileverDomain
     * @Param promise
     */
    @ReactMethod
    fun setAccessoryCookies(accessoryDsn: String, accessoryDeviceType: String, accessoryDeviceName: String, cantileverDomain: String, promise: Promise): Job = asyncPromise(promise) {
        // Every step sits inside one try, so any failure rejects the promise with the single error
        // code below rather than escaping the coroutine.
        try {
            // Save cookies we need to set
            val cookiesToSet: ArrayList<String> = arrayListOf()

            // Get CookieManager instance
            val cookieManager = CookieManager.getInstance()

            // Get DSN
            val dsn = authentication.dsn

            // Set cantilever cookies
            CantileverCookieManager.setCantileverCookies(
                context = reactContext,
                cookieManager = cookieManager,
                accessoryDsn = accessoryDsn,
                accessoryDeviceType = accessoryDeviceType.ifEmpty { DYLAN_DEVICE_TYPE },
                accessoryDeviceName = accessoryDeviceName.ifEmpty { DYLAN_DEVICE_NAME },
                axleDsn = dsn,
                cantileverDomain = cantileverDomain
            )

            // Save MAP cookies
            cookiesToSet.addAll(authentication.getMAPCookies())

            // Set all cookies
            cookiesToSet.forEach {
                // MAP cookies always go to this fixed host, regardless of cantileverDomain, which
                // only reaches setCantileverCookies.
                cookieManager.setCookie("www.amazon.com", it)
            }

            // Flushing writes the cookies to persistent storage before the promise resolves, so
            // the web view sees them even if the process ends soon after.
            cookieManager.flush()
        } catch (exception: Exception) {
            // The original exception is kept as the cause so the rejection still carries the
            // underlying error.
            throw PromiseException(ERROR_COULD_NOT_SET_CANTILEVER_COOKIES, exception)
        }
    }

    /**
     * Method to define the name of the react module
     *
     * @return String
     */
    override fun getName(): String {
        // JavaScript looks the module up by this name, so changing it breaks every caller on the
        // JS side.
        return "CantileverCookieManager"
    }
}
