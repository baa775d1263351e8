/*
 * Holds the live sentiment widget's mutable state and turns it into a read-only
 * LiveSentimentUIState for display. Only the recording, dot, visibility, color and descriptor
 * fields are carried over. The first-result flag, the descriptor fade-in flag and both target
 * fields stay in this class.
 */
package com.amazon.sentiment.widget

import com.amazon.sentiment.data.TwoDBins

data class LiveSentimentState(
    var isRecording: Boolean,
    var currentDotCoordinate: FloatPoint?,
    var isIdleDotShowing: Boolean,
    var descriptorsVisible: Boolean,
    var emotionDotColor: Int,
    val descriptorStates: Array<DescriptorState>,
    var didSeeFirstResult: Boolean,
    var shouldFadeInDescriptors: Boolean,
    var targetDotCoordinate: FloatPoint?,
    var targetTwoDbin: TwoDBins?
) {
    /**
     * Convert this state to an immutable one ([LiveSentimentUIState]) which can be passed to the UI with minimal fuss.
     */
    fun toLiveSentimentUIState() = LiveSentimentUIState(
        isRecording = isRecording,
        currentDotCoordinate = currentDotCoordinate,
        isIdleDotShowing = isIdleDotShowing,
        descriptorsVisible = descriptorsVisible,
        emotionDotColor = emotionDotColor,
        descriptorStates = descriptorStates.map {
            // Every descriptor's coordinate must be set before conversion, since !! throws on
            // null. The coordinate is passed as a copy, while currentDotCoordinate is passed as
            // is.
            DescriptorUIState(it.text, it.coordinate!!.copy(), it.fadeInNeeded, it.textViewIndex)
        }.toTypedArray()
    )
}
