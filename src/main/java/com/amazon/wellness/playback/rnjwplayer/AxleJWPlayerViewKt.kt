/*
 * Layout values used when AxleJWPlayerView arranges its extra control row.
 */
package com.amazon.wellness.playback.rnjwplayer

internal const val RIGHT_CONTROLS_RATIO = 1.0f
internal const val RIGHT_CONTROLS_MARGIN_DP = 8 // margin to right controls
internal const val TOP_HORIZONTAL_CONTROL_BAR_GUIDELINE_RATIO = 0.08f
