package com.amazon.wellness.notifications

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * The [RemoteNotificationModule] exposes functionality tied to remote notifications
 * management for the React Native side of the application
 */
class RemoteNotificationModule(
    private val reactContext: ReactApplicationContext,
    private val pushRegistrationStore: PushRegistrationStore
) : ScopedReactModule(reactContext, Dispatchers.Default) {

    /**
     * Returns the current endpoint ID if one is stored
     *
     * @param promise [Promise] that will be resolved to a [String], or null if no registration is stored
     */
    @ReactMethod
    fun getEndpointId(promise: Promise): Job = asyncPromise(promise) {
        try {
            // Resolves to null, not an error, when no registration is stored.
            pushRegistrationStore.getPushRegistration()?.endpointId
        } catch (e: Exception) {
            // Any store failure rejects the promise with a fixed code that JavaScript callers can
            // match on, with the original exception attached as the cause.
            throw PromiseException(ERROR_GETTING_ENDPOINT_ID, e)
        }
    }

    /**
     * This name is the key under which JavaScript looks up the module.
     */
    override fun getName(): String = "RemoteNotificationModule"

    companion object {
        const val ERROR_GETTING_ENDPOINT_ID = "ERROR_GETTING_ENDPOINT_ID"
    }
}
