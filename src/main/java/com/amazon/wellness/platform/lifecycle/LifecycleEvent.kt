package com.amazon.wellness.platform.lifecycle

import androidx.annotation.Keep

/**
 * Representing lifecycle events.
 */
@Keep
enum class LifecycleEvent {
    /** The very first call on mount. */
    ON_REACT_NATIVE_APP_MOUNT,

    /**
     * When react has been notified that the user is signing into your app.
     */
    ON_LOGIN_START,

    /**
     * When react has been notified that the user has begun onboarding.
     */
    ON_OOBE_START,

    /**
     * When react has been notified that the user has been authenticated (when
     * the user has completed the full authentication flow.)
     */
    ON_ACCOUNT_AUTHENTICATED,

    /**
     * When react has been notified that the user will begin the main
     * experience.
     */
    ON_MAIN_EXPERIENCE,

    /** When react has been notified that the user has logged out. */
    ON_LOGOUT
}
