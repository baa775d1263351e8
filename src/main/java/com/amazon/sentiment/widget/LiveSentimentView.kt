/*
 * A relative layout that inflates the live-mode screen, wires its recording button and shows the
 * sentiment state held by a LiveSentimentAnimator that it builds in init. Results come in through
 * submitWorkflowResult and are forwarded to the animator, while redraw applies a
 * LiveSentimentUIState to the button, dots and descriptor labels on the view's message queue. Fade
 * sets for the prompt, axis labels and non-neutral faces are built once, and each show or hide
 * call ends the opposite set if it is running before starting its own. Each descriptor fade-in has
 * a listener that times it and records metrics. showEmojis decides whether the face calls do
 * anything, so it should be set before they are made.
 */
package com.amazon.sentiment.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat

import com.amazon.sentiment.SentimentResult
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.library.R
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.android.getUI
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.delay
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch

import kotlinx.coroutines.Job

class LiveSentimentView(context: Context) : RelativeLayout(context) {
    /**
     * Stored by setAccountForLivePageToggle and read only there, to pick between the two layout
     * variants.
     */
    private var accountForLivePageToggle: Boolean = false
    /**
     * Defaults to false, in which case the neutral face is never shown or hidden by the dot
     * methods and both non-neutral face calls return at once.
     */
    private var showEmojis = false
    /**
     * Property name handed to every ObjectAnimator here, so the animators drive each view's alpha.
     */
    private val alphaParameterName = "alpha"
    /**
     * Gate checked by toggleRecording with the current recording state; the default allows every
     * toggle.
     */
    private var onRecordToggle: (Boolean) -> Boolean = { true }

    /**
     * Also sets the timing threshold in AlphaAnimatorWithMetrics: a fade is counted as late after
     * twice this, 1200 ms.
     */
    private val descriptorAlphaFadeDurationInMillis: Long = 600L
    /**
     * Every fade-in waits fade plus pause, 150 + 50 = 200 ms, then runs 150 ms and ends at 350 ms,
     * while fade-outs start at once and end at 150 ms.
     */
    private val fadeAnimationDuration = 150L
    private val pauseBetweenFadeInFadeOutAnimations = 50L

    /**
     * Width percent and top guideline percent for the button when the live-page toggle is
     * accounted for (18% and 68.1%) versus the base layout (19.2% and 74.5%).
     */
    private val buttonSizePercentWithToggle = 0.18f
    private val baseButtonSizePercent = 0.192f
    private val buttonGuidelinePercent = 0.681f
    private val baseButtonGuidelinePercent = 0.745f

    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var recordingButtonGuideline: Guideline
    private lateinit var liveSentimentView: View
    private lateinit var recordingButton: AppCompatButton
    private lateinit var liveModeIdleDotAnimation: AnimationDrawable
    private lateinit var liveModeIdleDot: ImageView
    private lateinit var liveModeFaceNegHigh: ImageView
    private lateinit var liveModeFaceNegLow: ImageView
    private lateinit var liveModeFaceNeutral: ImageView
    private lateinit var liveModeFacePosHigh: ImageView
    private lateinit var liveModeFacePosLow: ImageView
    private lateinit var divider: View
    private lateinit var valMaxAxisLabel: TextView
    private lateinit var valMinAxisLabel: TextView
    private lateinit var actMaxAxisLabel: TextView
    private lateinit var actMinAxisLabel: TextView
    private lateinit var liveModePromptTitle: TextView
    private lateinit var liveModePromptText: TextView
    private lateinit var liveModePromptArrowImage: ImageView
    /**
     * Assigned once in init and reused; starting one set again replays the same animators.
     */
    private val promptFadeInAnimationGroup: AnimatorSet
    private val promptFadeOutAnimationGroup: AnimatorSet
    private val labelsFadeInAnimationGroup: AnimatorSet
    private val labelsFadeOutAnimationGroup: AnimatorSet
    private val liveModeNonNeutralFacesFadeInAnimationGroup: AnimatorSet
    private val liveModeNonNeutralFacesFadeOutAnimationGroup: AnimatorSet

    private lateinit var liveModeColorDot: ImageView
    /**
     * Parallel arrays: descriptorAlphaAnimations[i] fades descriptorTextViews[i], and redraw
     * indexes both with the same textViewIndex.
     */
    private lateinit var descriptorTextViews: Array<TextView>
    private lateinit var descriptorAlphaAnimations: Array<ObjectAnimator>
    private lateinit var sentimentAnimator: LiveSentimentAnimator

    init {
        val fontHelveticaBold =
            Typeface.createFromAsset(context.assets, "fonts/helvetica_bold.ttf")
        val fontAmazonEmberNormal =
            Typeface.createFromAsset(context.assets, "fonts/amazon_ember_normal.ttf")
        val fontBookerlyBold =
            Typeface.createFromAsset(context.assets, "fonts/bookerly_bold_serif.ttf")


        // Inflates the layout into this view; each lookup below uses !! and throws if the id is
        // absent from the inflated layout.
        inflate(context, R.layout.widget_live_mode_view, this)
        constraintLayout = findViewById<ConstraintLayout>(R.id.constraintLayout)!!
        recordingButtonGuideline = findViewById<Guideline>(R.id.recording_button_top_guideline)!!
        liveSentimentView = findViewById<View>(R.id.sentiment_view)!!
        recordingButton = findViewById<AppCompatButton>(R.id.live_mode_recording_button)!!
        // Clicks go through toggleRecording so the onRecordToggle gate applies to the button too.
        recordingButton.setOnClickListener { onRecordingButtonClicked(it) }
        // Keeps the screen on while the button is shown in a window.
        recordingButton.keepScreenOn = true
        recordingButton.setTypeface(fontHelveticaBold)


        liveModeIdleDot = findViewById<ImageView>(R.id.live_mode_idle_dot)!!
        // The background must be an AnimationDrawable or the cast on the next line throws; the
        // idle animation starts here and keeps running whether or not the dot is visible.
        liveModeIdleDot.setBackgroundResource(R.drawable.idle_state)
        liveModeIdleDotAnimation = liveModeIdleDot.background as AnimationDrawable
        liveModeIdleDotAnimation.start()

        liveModeFaceNegHigh = findViewById<ImageView>(R.id.live_mode_face_neg_high)!!
        liveModeFaceNegLow = findViewById<ImageView>(R.id.live_mode_face_neg_low)!!
        liveModeFaceNeutral = findViewById<ImageView>(R.id.live_mode_face_neutral)!!
        liveModeFacePosHigh = findViewById<ImageView>(R.id.live_mode_face_pos_high)!!
        liveModeFacePosLow = findViewById<ImageView>(R.id.live_mode_face_pos_low)!!

        // Places the neutral face at half the sentiment view's width and height as measured at
        // this point.
        centerLiveModeNeutralFace(liveModeFaceNeutral)

        divider = findViewById<View>(R.id.divider)!!
        valMaxAxisLabel = findViewById<TextView>(R.id.valMaxAxisLabel)!!
        valMinAxisLabel = findViewById<TextView>(R.id.valMinAxisLabel)!!
        actMaxAxisLabel = findViewById<TextView>(R.id.actMaxAxisLabel)!!
        actMinAxisLabel = findViewById<TextView>(R.id.actMinAxisLabel)!!

        liveModePromptTitle = findViewById<TextView>(R.id.liveModePromptTitle)!!
        liveModePromptText = findViewById<TextView>(R.id.liveModePromptText)!!
        liveModePromptArrowImage = findViewById<ImageView>(R.id.liveModePromptArrowImage)!!

        liveModePromptText.setTypeface(fontAmazonEmberNormal)
        liveModePromptTitle.setTypeface(fontBookerlyBold)

        // Grouping lets one AnimatorSet fade all of the prompt's title, text and arrow together.
        val liveModePromptViews = listOf(
            liveModePromptTitle,
            liveModePromptText,
            liveModePromptArrowImage
        )
        val axisLabels = listOf(
            divider,
            valMaxAxisLabel,
            valMinAxisLabel,
            actMaxAxisLabel,
            actMinAxisLabel
        )

        // Fade-in for the prompt: each view goes from 0 to 1 after the 200 ms start delay.
        promptFadeInAnimationGroup = AnimatorSet().apply {
            playTogether(
                liveModePromptViews.map { view ->
                    fadeInAnimation(
                        view,
                        fadeAnimationDuration,
                        fadeAnimationDuration + pauseBetweenFadeInFadeOutAnimations
                    )
                }
            )
        }
        // Fade-out goes 1 to 0 with no delay, so it finishes before a following fade-in would
        // begin.
        promptFadeOutAnimationGroup = AnimatorSet().apply {
            playTogether(
                liveModePromptViews.map { view ->
                    fadeOutAnimation(
                        view,
                        fadeAnimationDuration,
                        0
                    )
                }
            )
        }

        labelsFadeInAnimationGroup = AnimatorSet().apply {
            playTogether(
                axisLabels.map { view ->
                    fadeInAnimation(
                        view,
                        fadeAnimationDuration,
                        fadeAnimationDuration + pauseBetweenFadeInFadeOutAnimations
                    )
                }
            )
        }
        labelsFadeOutAnimationGroup = AnimatorSet().apply {
            playTogether(
                axisLabels.map { view -> fadeOutAnimation(view, fadeAnimationDuration, 0) }
            )
        }

        // The neutral face is left out; its visibility follows the dot state in
        // showColorAndHideIdleDot and hideDot.
        val liveModeNonNeutralFaces = listOf(liveModeFaceNegHigh, liveModeFaceNegLow, liveModeFacePosHigh, liveModeFacePosLow)
        liveModeNonNeutralFacesFadeInAnimationGroup = AnimatorSet().apply {
            playTogether(
                liveModeNonNeutralFaces.map { view ->
                    fadeInAnimation(
                        view,
                        fadeAnimationDuration,
                        fadeAnimationDuration + pauseBetweenFadeInFadeOutAnimations
                    )
                }
            )
        }
        liveModeNonNeutralFacesFadeOutAnimationGroup = AnimatorSet().apply {
            playTogether(
                liveModeNonNeutralFaces.map { view -> fadeOutAnimation(view, fadeAnimationDuration, 0) }
            )
        }

        liveModeColorDot = findViewById<ImageView>(R.id.live_mode_color_dot)!!

        val descriptor1 = findViewById<TextView>(R.id.descriptor1)!!
        val descriptor2 = findViewById<TextView>(R.id.descriptor2)!!
        val descriptor3 = findViewById<TextView>(R.id.descriptor3)!!
        descriptorTextViews = arrayOf(descriptor1, descriptor2, descriptor3)

        // Each descriptor fade is linear from 0 to 1 over 600 ms, with its own metrics listener so
        // the timing of each label is tracked apart from the others.
        val descriptor1AlphaAnimator =
            ObjectAnimator.ofFloat(descriptorTextViews[0], alphaParameterName, 0f, 1f)
        val descriptor1AlphaAnimatorListener = AlphaAnimatorWithMetrics(descriptorAlphaFadeDurationInMillis)
        descriptor1AlphaAnimator.addListener(descriptor1AlphaAnimatorListener)
        descriptor1AlphaAnimator.duration = descriptorAlphaFadeDurationInMillis
        descriptor1AlphaAnimator.interpolator = LinearInterpolator()

        val descriptor2AlphaAnimator =
            ObjectAnimator.ofFloat(descriptorTextViews[1], alphaParameterName, 0f, 1f)
        val descriptor2AlphaAnimatorListener = AlphaAnimatorWithMetrics(descriptorAlphaFadeDurationInMillis)
        descriptor2AlphaAnimator.addListener(descriptor2AlphaAnimatorListener)
        descriptor2AlphaAnimator.duration = descriptorAlphaFadeDurationInMillis
        descriptor2AlphaAnimator.interpolator = LinearInterpolator()

        val descriptor3AlphaAnimator =
            ObjectAnimator.ofFloat(descriptorTextViews[2], alphaParameterName, 0f, 1f)
        val descriptor3AlphaAnimatorListener = AlphaAnimatorWithMetrics(descriptorAlphaFadeDurationInMillis)
        descriptor3AlphaAnimator.addListener(descriptor3AlphaAnimatorListener)
        descriptor3AlphaAnimator.duration = descriptorAlphaFadeDurationInMillis
        descriptor3AlphaAnimator.interpolator = LinearInterpolator()

        descriptorAlphaAnimations =
            arrayOf(descriptor1AlphaAnimator, descriptor2AlphaAnimator, descriptor3AlphaAnimator)

        // Separate interval settings for dot moves and emotion transitions, passed to the animator
        // below.
        val dotTransitionParams = AnimationParams.Interval(400, 0.95f)
        val emotionTransitionParams = AnimationParams.Interval(2500, 0.95f)

        val colorMapping = LiveSentimentColorMapping(context)

        // The animator receives this view, the dispatcher from getUI(), both interval settings and
        // the color mapping.
        sentimentAnimator = LiveSentimentAnimator(
            context,
            this,
            getUI(),
            dotTransitionParams,
            emotionTransitionParams,
            colorMapping
        )
    }

    /**
     * Returns an unstarted animator from 1 to 0; callers group these into sets.
     */
    private fun fadeOutAnimation(view: View, duration: Long, delay: Long): ObjectAnimator {
        val fadeOutAnimation = ObjectAnimator.ofFloat(view, alphaParameterName, 1f, 0f).apply {
            startDelay = delay
            setDuration(duration)
        }
        return fadeOutAnimation
    }

    /**
     * Returns an unstarted animator from 0 to 1 that waits the given delay once started.
     */
    private fun fadeInAnimation(view: View, duration: Long, delay: Long): ObjectAnimator {
        val fadeInAnimation = ObjectAnimator.ofFloat(view, alphaParameterName, 0f, 1f).apply {
            startDelay = delay
            setDuration(duration)
        }
        return fadeInAnimation
    }

    private fun onRecordingButtonClicked(view: View) {
        toggleRecording()
    }

    // Only switches the animator's recording state when the callback allows it
    internal fun toggleRecording() {
        // The callback receives the current recording state and returns whether the toggle may go
        // ahead. The default always lets it go ahead.
        if (onRecordToggle(sentimentAnimator.isRecording)) {
            sentimentAnimator.onRecordingButtonClicked()
        }
    }

    /**
     * Replaces the gate; the function gets the animator's current recording state and returns true
     * to let the toggle go ahead.
     */
    fun setOnRecordToggle(onRecordToggleIn: (Boolean) -> Boolean) {
        onRecordToggle = onRecordToggleIn
    }

    /**
     * Three here, matching the descriptor views fetched in init.
     */
    internal val numberOfDescriptors: Int
        get() = descriptorTextViews.size

    /**
     * Forwards the segment's fields in order to the animator; a result with a null segment throws
     * at the first !!.
     */
    fun submitWorkflowResult(sentimentResult: SentimentResult) {
        sentimentAnimator.submitDotAndDescriptor(
            sentimentResult.isIntermediate,
            sentimentResult.segment!!.startTimestamp,
            sentimentResult.segment!!.durationMillis,
            sentimentResult.segment!!.energy,
            sentimentResult.segment!!.positivity,
            sentimentResult.segment!!.peTwoDBin,
            sentimentResult.segment!!.descriptors
        )
    }

    fun setShowEmojis(showEmojisUpdate: Boolean) {
        showEmojis = showEmojisUpdate
    }

    fun setAccountForLivePageToggle(accountForLivePageToggleUpdate: Boolean) {
        accountForLivePageToggle = accountForLivePageToggleUpdate
        // With the toggle, the gradient background is removed, the button narrows and moves up,
        // and the divider turns invisible but still takes its space; otherwise each of these is
        // restored.
        if (accountForLivePageToggle) {
            constraintLayout.background = null
            (recordingButton.layoutParams as ConstraintLayout.LayoutParams)
                    .matchConstraintPercentWidth = buttonSizePercentWithToggle
            recordingButtonGuideline.setGuidelinePercent(buttonGuidelinePercent)
            divider.setVisibility(INVISIBLE)
        } else {
            constraintLayout.background = ContextCompat.getDrawable(context, R.drawable.live_mode_gradient)
            (recordingButton.layoutParams as ConstraintLayout.LayoutParams)
                    .matchConstraintPercentWidth = baseButtonSizePercent
            recordingButtonGuideline.setGuidelinePercent(baseButtonGuidelinePercent)
            divider.setVisibility(VISIBLE)
        }
    }

    internal fun redraw(state: LiveSentimentUIState) {
        // Posting runs the update on the view's UI thread, so callers on other threads can use
        // redraw; the update happens later, not during this call.
        post {
            if (state.isRecording) {
                showStopButton()
                // While recording, the state must carry a dot coordinate or this throws; both dots
                // get the same position and color whichever one is shown.
                setLiveModeDotTranslations(state.currentDotCoordinate!!)
                setLiveModeDotColor(state.emotionDotColor)
                if (state.isIdleDotShowing) {
                    showIdleAndHideColorDot()
                } else {
                    showColorAndHideIdleDot()
                }
                // Descriptors are only hidden when the flag is false; when true, labels keep their
                // current alpha unless a fade-in is started below.
                if(!state.descriptorsVisible) {
                    hideDescriptors()
                }
                // Each descriptor state picks its view by textViewIndex, which must be 0 to 2; its
                // text and translation are set, and a needed fade-in restarts from alpha 0.
                // Example: index 1 at (40, 12) moves the second label to that offset.
                for (i in state.descriptorStates.indices) {
                    val textViewIndex = state.descriptorStates[i].textViewIndex
                    descriptorTextViews[textViewIndex].text = state.descriptorStates[i].text
                    descriptorTextViews[textViewIndex].translationX =
                        state.descriptorStates[i].coordinate!!.x
                    descriptorTextViews[textViewIndex].translationY =
                        state.descriptorStates[i].coordinate!!.y
                    if (state.descriptorStates[i].fadeInNeeded) {
                        descriptorAlphaAnimations[textViewIndex].start()
                    }
                }
            } else {
                // Outside recording, the start button is shown and both dots and every descriptor
                // are hidden regardless of the other state fields.
                showStartButton()
                hideDot()
                hideDescriptors()
            }
        }
    }

    /**
     * Idle and color dots share a position so switching between them does not make the dot jump.
     */
    private fun setLiveModeDotTranslations(translation: FloatPoint) {
        liveModeIdleDot.translationX = translation.x
        liveModeIdleDot.translationY = translation.y
        liveModeColorDot.translationX = translation.x
        liveModeColorDot.translationY = translation.y
    }

    /**
     * Half the sentiment view's current size, for example 800 by 600 pixels gives a translation of
     * (400, 300).
     */
    private fun centerLiveModeNeutralFace(neutralFace: ImageView) {
        neutralFace.translationX = liveSentimentView.width.toFloat() / 2
        neutralFace.translationY = liveSentimentView.height.toFloat() / 2
    }

    fun transitionToReadyState() {
        sentimentAnimator.transitionToReadyState()
    }

    /**
     * Background, label and accessibility description are swapped together so the button's spoken
     * text matches its look.
     */
    private fun showStartButton() {
        recordingButton.background = ContextCompat.getDrawable(context, R.drawable.live_mode_start_button)
        recordingButton.setText(R.string.start_recording)
        recordingButton.contentDescription = resources.getString(R.string.start_recording_content_description)
    }

    private fun showStopButton() {
        recordingButton.background = ContextCompat.getDrawable(context, R.drawable.live_mode_stop_button)
        recordingButton.setText(R.string.stop_recording)
        recordingButton.contentDescription = resources.getString(R.string.stop_recording_content_description)
    }

    private fun setLiveModeDotColor(color: Int) {
        // Tints the dot image with the given color using the ImageView color filter.
        liveModeColorDot.setColorFilter(color)
    }

    /**
     * Leaves the neutral face as it is; only hideDot hides it.
     */
    private fun showIdleAndHideColorDot() {
        liveModeIdleDot.visibility = VISIBLE
        liveModeColorDot.visibility = INVISIBLE
    }

    private fun showColorAndHideIdleDot() {
        // The neutral face appears with the color dot only when emojis are on.
        if (showEmojis) {
            liveModeFaceNeutral.visibility = VISIBLE
        }
        liveModeColorDot.visibility = VISIBLE
        liveModeIdleDot.visibility = INVISIBLE
    }

    /**
     * Animators are cancelled before alpha is reset so a running fade cannot raise a label back up
     * afterwards; cancelling a running fade also fires its listener's cancel and then end
     * callbacks.
     */
    private fun hideDescriptors() {
        for (animator in descriptorAlphaAnimations) {
            animator.cancel()
        }
        for (textView in descriptorTextViews) {
            textView.alpha = 0f
        }
    }

    private fun hideDot() {
        liveModeIdleDot.visibility = INVISIBLE
        liveModeColorDot.visibility = INVISIBLE
        if (showEmojis) {
            liveModeFaceNeutral.visibility = INVISIBLE
        }
    }

    /**
     * Sizes in pixels of the sentiment view at the moment of the call.
     */
    internal val liveModeWidth: Int
        get() = liveSentimentView.width

    internal val liveModeHeight: Int
        get() = liveSentimentView.height

    /**
     * end() jumps a running fade-in to alpha 1, after which the fade-out runs from 1 to 0; the
     * three show and hide pairs below follow the same order.
     */
    internal fun hideAxis() {
        if (labelsFadeInAnimationGroup.isRunning) {
            labelsFadeInAnimationGroup.end()
        }
        labelsFadeOutAnimationGroup.start()
    }

    internal fun showAxis() {
        if (labelsFadeOutAnimationGroup.isRunning) {
            labelsFadeOutAnimationGroup.end()
        }
        labelsFadeInAnimationGroup.start()
    }

    internal fun hideLiveModePrompt() {
        if (promptFadeInAnimationGroup.isRunning) {
            promptFadeInAnimationGroup.end()
        }
        promptFadeOutAnimationGroup.start()
    }

    internal fun showLiveModePrompt() {
        if (promptFadeOutAnimationGroup.isRunning) {
            promptFadeOutAnimationGroup.end()
        }
        promptFadeInAnimationGroup.start()
    }

    /**
     * With emojis off, this does nothing, so the faces keep whatever alpha they had.
     */
    internal fun showLiveModeNonNeutralFaces() {
        if (!showEmojis) {
            return
        }
        if (liveModeNonNeutralFacesFadeOutAnimationGroup.isRunning) {
            liveModeNonNeutralFacesFadeOutAnimationGroup.end()
        }
        liveModeNonNeutralFacesFadeInAnimationGroup.start()
    }

    internal fun hideLiveModeNonNeutralFaces() {
        if (!showEmojis) {
            return
        }
        if (liveModeNonNeutralFacesFadeInAnimationGroup.isRunning) {
            liveModeNonNeutralFacesFadeInAnimationGroup.end()
        }
        liveModeNonNeutralFacesFadeOutAnimationGroup.start()
    }

    /**
     * Listener for one descriptor fade-in that compares when it ends with a timer started at its
     * start.
     */
    class AlphaAnimatorWithMetrics(val descriptorAlphaFadeDurationInMillis: Long) :
        Animator.AnimatorListener {
        /**
         * Timer job from the latest start; stays null until the first start and is replaced on
         * each later start.
         */
        private var recordFailure: Job? = null
        private val TAG = "LiveSentimentView"

        override fun onAnimationStart(animation: Animator) {
            // Records a failure unless the fade-in ends within twice its duration
            recordFailure = GlobalScope.launch {
                // With the 600 ms fade, this waits 1200 ms before logging and recording the
                // failure, unless onAnimationEnd cancels it first.
                delay(descriptorAlphaFadeDurationInMillis * 2)
                Logger.e(TAG, "Alpha animation for descriptor did not complete in time.")
                Metrics.recordFailure(
                    MetricMethod.LIVE_MODE,
                    MetricFailureName.DESCRIPTORS_FADE_IN_FAILURE
                )
            }
        }

        /**
         * Three outcomes: no job means the end came before any start; a completed job means the
         * failure was already recorded, so a late counter is added; otherwise the fade was on
         * time. Example: ending at 600 ms finds the job still waiting, cancels it and records
         * success.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (recordFailure == null || recordFailure!!.isCompleted) {
                if (recordFailure == null) {
                    Logger.e(TAG, "Alpha animation animation end occurred before animation start.")
                    Metrics.recordCounter(
                        MetricMethod.LIVE_MODE,
                        MetricCounterName.DESCRIPTORS_FADED_IN_END_BEFORE_START
                    )
                } else {
                    Logger.e(TAG, "Alpha animation for descriptor completed, but not in time.")
                    Metrics.recordCounter(
                        MetricMethod.LIVE_MODE,
                        MetricCounterName.DESCRIPTORS_FADED_IN_LATE
                    )
                }
            } else {
                // Cancelling the timer stops the failure from being recorded for this run.
                recordFailure?.cancel()
                Metrics.recordSuccess(
                    MetricMethod.LIVE_MODE,
                    MetricFailureName.DESCRIPTORS_FADE_IN_FAILURE
                )
            }
        }

        /**
         * Only logs and counts; the end callback that follows a cancel still runs the timing
         * checks above.
         */
        override fun onAnimationCancel(animation: Animator) {
            Logger.d(
                TAG,
                "Alpha animation for descriptor cancelled. The descriptor will not be on screen."
            )
            Metrics.recordCounter(
                MetricMethod.LIVE_MODE,
                MetricCounterName.DESCRIPTORS_FADE_IN_CANCELLED
            )
        }

        /**
         * Repeat is only called back when a repeat count is set on the animator, which init does
         * not do.
         */
        override fun onAnimationRepeat(animation: Animator) {
            Logger.e(TAG, "Alpha animation for descriptors should never repeat.")
            Metrics.recordCounter(
                MetricMethod.LIVE_MODE,
                MetricCounterName.DESCRIPTORS_FADED_IN_MULTIPLE_TIMES
            )
        }
    }
}
