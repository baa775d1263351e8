/*
 * Names the three stages a media operation can report.
 */
package com.amazon.wellness.connectivity.mediaControl

enum class MediaEvent(val rawValue: String) {
    ISSUE_MEDIA_CONTROL("IssueMediaControl"),
    UPDATE_PLAYBACK_STATE("UpdatePlaybackState"),
    ERROR("Error")
}
