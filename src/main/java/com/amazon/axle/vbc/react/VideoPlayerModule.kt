package com.amazon.axle.vbc.react

import android.content.ContentResolver
import android.net.Uri
import android.webkit.URLUtil
import com.amazon.axle.vbc.videoplayback.newFullscreenVideoFragment
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.PromiseRejection
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import kotlinx.coroutines.Job

public class VideoPlayerModule(private val reactContext: ReactApplicationContext) : ScopedReactModule(reactContext, defaultDispatcher) {
    override fun getName(): String = "VideoPlayer"

    /**
     * Shows the video in a fullscreen fragment on the current activity.
     *
     * @param fileSystemUri either a valid URL or the name of a raw resource holding the video
     * @param promise resolved with true once the fragment is shown
     */
    @ReactMethod
    public fun showFullscreenVideo(fileSystemUri: String, promise: Promise): Job = asyncPromise(promise) {
        // Anything URLUtil rejects is looked up as a raw resource name in this app's package, so a
        // bare name such as "intro" resolves to the raw resource "intro".
        val uri: Uri = if (!URLUtil.isValidUrl(fileSystemUri)) {
            // If not a valid FS URI then treat as asset ID and convert to the android environment equivalent
            val resId = reactContext.resources.getIdentifier(
                fileSystemUri,
                "raw",
                reactContext.packageName,
            )

            // getIdentifier returns 0 when no raw resource has that name.
            if (resId != 0) {
                Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(reactContext.resources.getResourcePackageName(resId))
                    .appendPath(reactContext.resources.getResourceTypeName(resId))
                    .appendPath(reactContext.resources.getResourceEntryName(resId))
                    .build()
            } else {
                // Rejects the promise with the ResourceError code instead of playing an unresolved
                // name.
                throw PromiseRejection(
                    ErrorCode.RESOURCE_ERROR.code,
                    "Failed to load video from AssetID $fileSystemUri",
                )
            }
        } else {
            Uri.parse(fileSystemUri)
        }

        AxleLog.info(name, "Playing video with URI $uri")
        // Throws if no activity is attached, which fails the call before any fragment is shown.
        val fragmentManager = currentActivity!!.fragmentManager
        newFullscreenVideoFragment(uri).show(fragmentManager, "Fullscreen Video")
        true
    }

    /**
     * Codes sent to JavaScript when the promise is rejected.
     */
    public enum class ErrorCode(public val code: String) {
        RESOURCE_ERROR("ResourceError"),
    }
}
