package com.amazon.wellness.platform.storereview

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.PromiseException
import com.amazon.wellness.platform.react.PromiseRejection
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

private const val ERROR_REQUESTING_APP_REVIEW = "ERROR_REQUESTING_APP_REVIEW"
private const val NULL_CURRENT_ACTIVITY = "NULL_CURRENT_ACTIVITY"

/**
 * StoreReviewModule to bridge from JS to Kotlin using {@link StoreReviewHelper}
 *
 * @param reactContext ReactApplicationContext
 * @param storeReviewHelper StoreReviewHelper
 */
class StoreReviewModule(
    private val reactContext: ReactApplicationContext,
    private val storeReviewHelper: StoreReviewHelper
) :
    ScopedReactModule(reactContext, Dispatchers.Default) {

    /**
     * Requests in-app review dialog from the store.
     *
     * @param promise A completion value
     * @return A job for the coroutine
     */
    @ReactMethod
    fun requestReview(promise: Promise) = asyncPromise(promise) {
        // Both failure types become PromiseException so the promise is rejected with a code: the
        // fixed review code, or the code the PromiseRejection carried.
        try {
            // A missing activity is checked before calling the helper, because the review flow
            // cannot launch without one.
            val activity = reactContext.currentActivity
                ?: throw PromiseRejection(NULL_CURRENT_ACTIVITY, "No activity currently available")
            storeReviewHelper.requestReview(activity)
        } catch (e: StoreReviewException) {
            throw PromiseException(ERROR_REQUESTING_APP_REVIEW, e)
        } catch (e: PromiseRejection) {
            throw PromiseException(e.code, e)
        }
    }

    /**
     * JavaScript code looks the module up by this name, so renaming it breaks existing callers.
     */
    override fun getName() = "StoreReview"
}
