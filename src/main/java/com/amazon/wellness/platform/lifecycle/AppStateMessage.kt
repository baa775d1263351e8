/*
 * Messages queued to the AppState actor; the actor stores the carried state, then completes the
 * optional completable, or completes it exceptionally if handling throws.
 */
package com.amazon.wellness.platform.lifecycle

import androidx.annotation.Keep
import kotlinx.coroutines.CompletableDeferred

/**
 * Wrapper class for all message types
 */
@Keep
internal sealed class AppStateMessage(
    open val completable: CompletableDeferred<Unit>?
) {

    /**
     * Replaces only the user experience field of the stored state.
     */
    class SetUserExperienceState(
        val state: UserExperienceState,
        completable: CompletableDeferred<Unit>? = null
    ) : AppStateMessage(completable)

    /**
     * Replaces only the visibility field; the user experience state is kept.
     */
    class SetVisibilityState(
        val state: VisibilityState,
        completable: CompletableDeferred<Unit>? = null
    ) : AppStateMessage(completable)
}
