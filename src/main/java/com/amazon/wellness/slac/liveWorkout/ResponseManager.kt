package com.amazon.wellness.slac.liveWorkout

import kotlinx.coroutines.CompletableDeferred

/**
 * Each request UUID holds at most one listener; setting a listener again for the same UUID
 * replaces the earlier one.
 */
class ResponseManager() {
    // A map keyed on the request UUID; the value is a callback function a consumer can set
    // to be called when the response returns
    private val listeners : MutableMap<String, (LiveWorkoutResponse) -> Unit> = mutableMapOf()

    /**
     * Sets a listener for a given request UUID
     *
     * @param uuid: A UUID String that identifies this specific request
     * @param listener: A callback function that will be invoked when a LiveWorkoutResponse is received
     *     for this UUID
     */
    fun setOnResponseListener(uuid: String, listener: (LiveWorkoutResponse) -> Unit) {
        // Plain mutable map with no locking, so calls from several threads at once are not guarded
        // here.
        listeners[uuid] = listener
    }

    fun getOnResponseListener(uuid: String): ((LiveWorkoutResponse) -> Unit)? {
        return listeners[uuid]
    }

    /**
     * Returns the removed listener, or null when none was set for this UUID.
     */
    fun removeOnResponseListener(uuid: String): ((LiveWorkoutResponse) -> Unit)? {
        return listeners.remove(uuid)
    }

    /**
     * Creates a CompletableDeferred for a given request UUID. This Deferred will be completed when
     * the listener registered for that UUID receives a LiveWorkoutResponse, so callers can
     * await() it to wait for a response to be returned.
     *
     * @param uuid: A UUID String that identifies this specific request
     *
     * @return a CompletableDeferred that will be completed when a LiveWorkoutStartResponse
     *    is received for this UUID
     */
    fun createDeferredStartResponse(uuid: String) : CompletableDeferred<LiveWorkoutStartResponse> {
        val deferred = CompletableDeferred<LiveWorkoutStartResponse>()

        // This replaces any listener already set for the UUID, so an earlier deferred for it will
        // never complete.
        setOnResponseListener(uuid) { response ->
            val startResponse = response as LiveWorkoutStartResponse
            // complete only takes the first value; any later response for the same UUID is
            // ignored.
            deferred.complete(startResponse)
        }

        return deferred
    }

    fun createDeferredStopResponse(uuid: String) : CompletableDeferred<LiveWorkoutStopResponse> {
        val deferred = CompletableDeferred<LiveWorkoutStopResponse>()

        // Same rules as the start case: an earlier listener is replaced and a non-stop response
        // throws.
        setOnResponseListener(uuid) { response ->
            val stopResponse = response as LiveWorkoutStopResponse
            deferred.complete(stopResponse)
        }

        return deferred
    }
}
