/*
 * Holds the metrics service name and the method name strings used when reporting media control
 * operations.
 */
package com.amazon.wellness.connectivity.mediaControl

object MediaControlMetrics {
    const val SERVICE_NAME: String = "MediaControl"

    object MethodName {
        const val DEREGISTER_REPOSITORY: String = "deregisterRepository"
        const val ISSUE_MEDIA_CONTROL: String = "issueMediaControl"
        const val REGISTER_REPOSITORY: String = "registerRepository"
        const val UPDATE_PLAYBACK_STATE: String = "updatePlaybackState"
    }
}
