package com.amazon.wellness.labs.modules

import android.media.AudioManager

/**
 * The audio stream that focus is requested for. This value will be used as the stream type of an
 * [android.media.AudioManager.requestAudioFocus] request on versions before Android O
 */
enum class AxleAudioAndroidStreamType(val value: Int) {
    /**
     * Each value is the platform constant itself, so it can be passed unchanged as the stream
     * type.
     */
    STREAM_VOICE_CALL(AudioManager.STREAM_VOICE_CALL),
    STREAM_SYSTEM(AudioManager.STREAM_SYSTEM),
    STREAM_RING(AudioManager.STREAM_RING),
    STREAM_MUSIC(AudioManager.STREAM_MUSIC),
    STREAM_ALARM(AudioManager.STREAM_ALARM),
    STREAM_NOTIFICATION(AudioManager.STREAM_NOTIFICATION),
    STREAM_DTMF(AudioManager.STREAM_DTMF),
    STREAM_ACCESSIBILITY(AudioManager.STREAM_ACCESSIBILITY)
}
