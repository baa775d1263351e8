package com.amazon.wellness.platform.remoteconfiguration

/**
 * Failed to sync remote configuration.
 */
sealed class RemoteConfigurationException(message: String?, cause: Throwable?) : Throwable(message, cause) {
    /**
     * Remote configuration sync failed.
     */
    class SyncFailed(message: String?, cause: Throwable?) : RemoteConfigurationException(message, cause)

    /**
     * Remote configuration sync was throttled.
     */
    class SyncThrottled(message: String?) : RemoteConfigurationException(message, null)
}
