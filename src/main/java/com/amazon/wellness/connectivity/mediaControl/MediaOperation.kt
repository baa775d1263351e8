/*
 * Lists the four media commands. makeMethodName joins the raw values with a dot, so PLAY with
 * ERROR gives "Play.Error".
 */
package com.amazon.wellness.connectivity.mediaControl

enum class MediaOperation(val rawValue: String) {
    PLAY("Play"),
    PAUSE("Pause"),
    NEXT("Next"),
    PREVIOUS("Previous");

    fun makeMethodName(state: MediaEvent): String {
        return "${rawValue}.${state.rawValue}"
    }
}
