/*
 * Names each player event that is sent to JavaScript. raw is the base name. emittedEventName, when
 * set, replaces the default "top" plus raw that emitReactEvent builds. Example: TIME is sent as
 * "topTime", while READY is sent as "topOnPlayerReady". The message is "on" plus raw in both
 * cases, for example "onPlayerReady".
 */
package com.amazon.wellness.playback.rnjwplayer

enum class RNJWPlayerViewEvent(val raw: String, val emittedEventName: String? = null) {
    TIME("Time"),
    BUFFER("Buffer"),
    PAUSE("Pause"),
    /**
     * The override must equal a key registered in RNJWPlayerViewManager's bubbling event map.
     * "topOnPlayerReady" is registered there.
     */
    READY("PlayerReady", emittedEventName = "topOnPlayerReady"),
    SEEK("Seek"),
    SEEKED("Seeked"),
    PLAY("Play"),
    COMPLETE("Complete"),
    PLAYLIST_COMPLETE("PlaylistComplete"),
    PLAYLIST_ITEM("PlaylistItem"),
    RELATED_OPEN("RelatedOpen"),
    RELATED_CLOSE("RelatedClose"),
    BEFORE_PLAY("BeforePlay"),
    BEFORE_COMPLETE("BeforeComplete"),
    PLAYER_ERROR("Error", emittedEventName = "topPlayerError"),
    SETUP_PLAYER_ERROR("SetupError", emittedEventName = "topSetupPlayerError"),
    /**
     * raw is "Fullscreen", so the override is needed to reach the registered key "topFullScreen".
     */
    FULLSCREEN("Fullscreen", emittedEventName = "topFullScreen"),
    FULLSCREEN_EXIT("FullscreenExit", emittedEventName = "topFullScreenExit"),
    /**
     * No override is needed here: the default "topFullScreenExitRequested" already matches the
     * registered key because raw uses a capital S.
     */
    FULLSCREEN_EXIT_REQUESTED("FullScreenExitRequested"),
    FULLSCREEN_REQUESTED("FullScreenRequested"),
    CONTROL_BAR_VISIBLE("ControlBarVisible"),
    VISUAL_QUALITY("VisualQuality"),
    LEVELS("Levels"),
    LEVELS_CHANGED("LevelsChanged"),
    LIVE_WORKOUT_START_RESULT("LiveWorkoutStartResult"),
    CLOSED_CAPTIONS_ERROR("ClosedCaptionsError"),
}
