/*
 * Read-only snapshot built by LiveSentimentState.toLiveSentimentUIState; none of its vals can be
 * reassigned after construction.
 */
package com.amazon.sentiment.widget

data class LiveSentimentUIState(
    val isRecording: Boolean,
    val currentDotCoordinate: FloatPoint?,
    val isIdleDotShowing: Boolean,
    val descriptorsVisible: Boolean,
    val emotionDotColor: Int,
    val descriptorStates: Array<DescriptorUIState>
)
