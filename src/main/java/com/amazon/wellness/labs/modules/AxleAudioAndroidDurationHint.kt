package com.amazon.wellness.labs.modules

import android.media.AudioManager

/**
 * Describes the expected duration of audio focus for a particular use case.
 * This value will be used according to the Audio focus duration hint during an
 * [android.media.AudioManager.requestAudioFocus] request
 */
enum class AxleAudioAndroidDurationHint(val value: Int) {
    /**
     * The application requesting audio focus has acquired it indefinitely and will release it
     * when it's done
     */
    AUDIOFOCUS_GAIN(AudioManager.AUDIOFOCUS_GAIN),

    /**
     * The application requesting audio focus has acquired it for a known and finite duration and
     * will release it when it's done
     */
    AUDIOFOCUS_GAIN_TRANSIENT(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT),

    /**
     * The application requesting audio focus has acquired it for a known and finite duration and
     * will release it when it's done.
     * If previous owner can duck audio into "duck mode" for some indeterminate amount of time
     * (experiencing lower volume) then they should do so instead of loosing focus momentarily
     */
    AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK),

    /**
     * The application requesting audio focus has acquired it for a known and finite duration and
     * will release it when it's done.
     * Current audio focus owner should pause media completely on loosing focus (and yield back the
     * audio when the requester is finished
     */
    AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
}
