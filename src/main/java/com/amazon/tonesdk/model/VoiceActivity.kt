/*
 * Two-state label telling whether voice is present or absent.
 */
package com.amazon.tonesdk.model

enum class VoiceActivity {
    VOICE,
    NO_VOICE;
}
