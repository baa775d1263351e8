/*
 * Extension helpers that seed LiveData, find the hosting AppCompatActivity, turn player states and
 * quality levels into ints, maps and JSON, and switch an Activity's system bars and orientation.
 * None of them keeps state.
 */
package com.amazon.wellness.playback.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.MutableLiveData
import com.facebook.react.uimanager.ThemedReactContext
import com.fasterxml.jackson.databind.ObjectMapper
import com.jwplayer.pub.api.PlayerState
import com.jwplayer.pub.api.media.adaptive.QualityLevel

/**
 * Sets the value and returns the same LiveData so the call can be chained; setting value must
 * happen on the main thread.
 */
internal fun <T> MutableLiveData<T>.default(initialValue: T) = this.also {
    value = initialValue
}

/**
 * Null when no activity is current or when it is not an AppCompatActivity.
 */
internal fun ThemedReactContext.getAppCompatActivity() = currentActivity as? AppCompatActivity

/**
 * The codes are fixed, e.g. PAUSED gives 3, so reordering them changes what consumers receive.
 */
internal fun PlayerState.toInt() = when (this) {
    PlayerState.IDLE -> 0
    PlayerState.BUFFERING -> 1
    PlayerState.PLAYING -> 2
    PlayerState.PAUSED -> 3
    PlayerState.COMPLETE -> 4
    PlayerState.ERROR -> 5
}

internal fun QualityLevel.toMap() = mapOf(
    "bitrate" to bitrate,
    "height" to height,
    "width" to width,
    "label" to label,
    "playlistPosition" to playlistPosition,
    "trackIndex" to trackIndex,
)

/**
 * Creates a new ObjectMapper on each call and writes the key map above, not the QualityLevel
 * itself.
 */
internal fun QualityLevel.toJsonString(): String = ObjectMapper()
    .writer()
    .writeValueAsString(this.toMap())

/**
 * Writes a JSON array with one object per level, in list order; an empty list gives [].
 */
internal fun List<QualityLevel>.toJsonString(): String = ObjectMapper()
    .writer()
    .writeValueAsString(this.map { it.toMap() })

@Suppress("DEPRECATION")
internal fun Activity.hideSystemUI() {
    WindowCompat.setDecorFitsSystemWindows(this.window, false)
    WindowInsetsControllerCompat(this.window, this.window.decorView).let { controller ->
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

@Suppress("DEPRECATION")
internal fun Activity.showSystemUI() {
    WindowCompat.setDecorFitsSystemWindows(this.window, true)
    WindowInsetsControllerCompat(
        this.window,
        this.window.decorView,
    ).show(WindowInsetsCompat.Type.systemBars())
}

internal fun Activity.forceRotateLandscape() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
}

internal fun Activity.forceRotatePortrait() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}
