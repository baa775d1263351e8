package com.amazon.sentiment.widget

import android.app.Activity
import android.app.Application
import android.content.Context

import com.amazon.sentiment.data.PsylockeDataTransforms
import com.amazon.sentiment.data.TwoDBins
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.library.R
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.delay
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job

class LiveSentimentAnimator constructor(
    private val context: Context,
    private val liveSentimentView: LiveSentimentView,
    private val uiDispatcher: CoroutineDispatcher,
    private var dotAnimationParams: AnimationParams.Interval,
    private val descriptorsAnimationParams: AnimationParams.Interval,
    private val liveSentimentColorMapping: LiveSentimentColorMapping
) : Application.ActivityLifecycleCallbacks by LifecycleAware {

    private val TAG = "LiveSentimentAnimator"

    private val enterIdleModeMillisDelay = 1500
    private val initialDescriptorsAnimationDelayInMillis = 100
    private val subsequentDescriptorsAnimationDelayInMillis = 50

    private val descriptorCoordinator =
        LiveSentimentDescriptorCoordinator(context)

    private var pointUpdateJob: Job? = null
    private var enterIdleModeJob: Job? = null

    private val numberOfDescriptors = liveSentimentView.numberOfDescriptors

    // stores the segment start time of the last one submitted for animation
    private var currentSegmentStartTime: Long = -1

    // What is the time duration(ms) of the last segment submitted for animation
    private var lastSegmentDurationInMillis: Long = 0

    // stores the total time duration(ms) of segments since the last displayed one
    // will reset when a segment is displayed
    private var timeSinceLastDisplayedSegmentInMillis: Long = 0

    private val minSegmentDurationInMillis = 750L

    private val MILLIS_PER_FRAME = 16

    // set to true when a result is displayed only because it is the first one of the recording
    // while set, only first_voice_to_dot_move and last_voice_to_dot_idle are emitted
    private var shouldOnlyEmitFirstVoiceToDotMove = false

    // tracks whether the intermediate_result_interval timer is running
    private var intermediateResultTimerIsRunning = false

    // tracks whether the terminal_result_interval timer is running
    private var terminalResultTimerIsRunning = false

    private val dotRadius = context.resources.getDimension(R.dimen.com_amazon_sentiment_dot_radius)
    private val dotPadding = context.resources.getDimension(R.dimen.com_amazon_sentiment_dot_padding)

    private var state: LiveSentimentState = LiveSentimentState(
        isRecording = false,
        currentDotCoordinate = FloatPoint(x = 0f, y = 0f),
        isIdleDotShowing = true,
        descriptorsVisible = false,
        emotionDotColor = 0,
        descriptorStates = Array(numberOfDescriptors) {
            DescriptorState(
                text = "",
                coordinate = FloatPoint(0f, 0f),
                fadeInNeeded = false,
                textViewIndex = it,
                descriptorMovementAnimationJob = null,
                descriptorAlphaAnimationJob = null
            )
        },
        shouldFadeInDescriptors = false,
        didSeeFirstResult = true,
        targetDotCoordinate = FloatPoint(x = 0f, y = 0f),
        targetTwoDbin = TwoDBins.ONE
    )

    val isRecording get() = state.isRecording

    fun willDisplayResult(
        isIntermediateResult: Boolean,
        segmentStartTime: Long,
        segmentDurationInMillis: Long
    ): Boolean {
        // this ensures terminal intermediates onwards always go through
        if (!isIntermediateResult) {
            // A terminal result always displays and restarts both counters, so the next segment
            // starts with no carried-over time.
            lastSegmentDurationInMillis = 0
            timeSinceLastDisplayedSegmentInMillis = 0
            return true
        }

        // a new segment start time indicates that we have started a new segment
        // reset lastSegmentDurationInMillis to 0
        // currentSegmentStartTime = current start time
        if (currentSegmentStartTime != segmentStartTime) {
            // Intermediate durations are cumulative within a segment, so the baseline restarts at
            // zero when the start time changes; otherwise the first delta of a new segment could
            // be negative.
            lastSegmentDurationInMillis = 0
            currentSegmentStartTime = segmentStartTime
        }

        // now calculate the actual segment duration of newly arrived intermediate result
        val actualSegmentDurationMill = segmentDurationInMillis - lastSegmentDurationInMillis
        // Only the new part of a growing segment counts: durations 300 then 800 in one segment add
        // 300 then 500, so the running total reaches 800, not 1100.
        timeSinceLastDisplayedSegmentInMillis += actualSegmentDurationMill
        val currentDuration = timeSinceLastDisplayedSegmentInMillis

        // reset lastSegmentDurationInMillis to the newest segment duration
        lastSegmentDurationInMillis = segmentDurationInMillis

        // now we check, is current total duration greater than minSegmentDurationInMillis
        if (segmentDurationInMillis >= minSegmentDurationInMillis &&
            currentDuration >= minSegmentDurationInMillis
        ) {
            // and reset our auxiliary variable
            timeSinceLastDisplayedSegmentInMillis = 0
            // Both the segment itself and the time since the last display must reach 750 ms; a
            // long segment alone is not enough if one was shown within the last 750 ms.
            return true
        }

        // While no result has been seen since recording started, the first one displays regardless
        // of duration, and the flag limits metrics to the first and last ones.
        if (!state.didSeeFirstResult) { // for live analysis, we need to send the first result regardless
            shouldOnlyEmitFirstVoiceToDotMove = true
            return true
        }

        // conditions are not met, return false
        return false
    }

    /**
     * Emit several metrics for live analysis:
     *
     * - first_voice_to_dot_move: time from when first result of each recording move the dot
     * - last_voice_to_dot_idle: time from when last results comes to when dot becomes idle
     * - live_mode_intermediate_result_interval: time interval between two intermediate_result, this is more of client side metrics
     * - live_mode_terminal_result_interval: time interval between two terminal_result, this is more of client side metrics
     */
    fun emitLiveModeMetrics(
        isIntermediateResult: Boolean,
        segmentStartTime: Long,
        segmentDuration: Long
    ) {
        // notice that, we only need to track dot movement
        if (!state.didSeeFirstResult) { // check if hasn't tracked the first result
            val duration = System.currentTimeMillis() - segmentStartTime
            Logger.d(TAG, "Submit first_voice_to_dot_move metric, startTime: $segmentStartTime, duration: $duration, " +
                    "currentTime: ${System.currentTimeMillis()}, segmentDuration: $segmentDuration")
            Metrics.recordTimer(
                MetricMethod.LIVE_MODE,
                MetricTimerName.LIVE_MODE_FIRST_VOICE_TO_DOT_MOVE,
                duration.toDouble()
            )
            // Setting this flag here is what stops the first-result timer from being recorded
            // twice; willDisplayResult relies on it to stop forcing results through.
            state.didSeeFirstResult = true
        }
        // for last_voice_to_dot_idle, we should check if current result is a terminal result
        if (!isIntermediateResult) {
            // Measured from the end of the segment (start plus duration), not its start, so this
            // is the delay after speech stops.
            val duration = System.currentTimeMillis() - (segmentStartTime + segmentDuration)
            Logger.d(TAG, "Submit last_voice_to_dot_idle metric, currentTime: ${System.currentTimeMillis()}, segmentStartTime: $segmentStartTime, " +
                    "segmentDuration: $segmentDuration, duration: $duration")
            Metrics.recordTimer(
                MetricMethod.LIVE_MODE,
                MetricTimerName.LIVE_MODE_LAST_VOICE_TO_DOT_IDLE,
                duration.toDouble()
            )
        }
        // if shouldOnlyEmitFirstVoiceToDotMove is true, it means we only care about
        // the first result, no later intermediate, so we just return
        if (shouldOnlyEmitFirstVoiceToDotMove) {
            // The flag covers only the forced first result, so it is cleared here and later
            // results emit interval timers again.
            shouldOnlyEmitFirstVoiceToDotMove = false
            return
        }
        // otherwise, start tracking metrics for intermediate result and terminal result
        // if our currentSegmentStartTime isn't equal to new segmentStartTime
        // which means we have encountered a new segment
        // in this case, we should reset and prepare tracking intermediate result
        // as it comes first
        if (currentSegmentStartTime != segmentStartTime) {
            // This overwrites the same field willDisplayResult updated just before, so here the
            // comparison only differs when that method returned early for a terminal result.
            currentSegmentStartTime = segmentStartTime
            intermediateResultTimerIsRunning = false
            // clear live_mode_intermediate_result_interval
            Metrics.clearTimer(
                MetricMethod.LIVE_MODE,
                MetricTimerName.LIVE_MODE_INTERMEDIATE_RESULT_INTERVAL
            )
        }
        // we just check if isIntermediateResult is true or false
        if (isIntermediateResult) {
            // first stop the timer if it's running
            if (intermediateResultTimerIsRunning) {
                // The stop-then-start pair records one interval per consecutive intermediate
                // result of the same segment.
                Metrics.stopTimer(
                    MetricMethod.LIVE_MODE,
                    MetricTimerName.LIVE_MODE_INTERMEDIATE_RESULT_INTERVAL
                )
            }
            // start the timer
            Metrics.startTimer(
                MetricMethod.LIVE_MODE,
                MetricTimerName.LIVE_MODE_INTERMEDIATE_RESULT_INTERVAL
            )
            // track intermediate_result_timer
            intermediateResultTimerIsRunning = true
        } else {
            // first clear intermediate timer
            Metrics.clearTimer(
                MetricMethod.LIVE_MODE,
                MetricTimerName.LIVE_MODE_INTERMEDIATE_RESULT_INTERVAL
            )
            // A terminal result ends the intermediate chain, so the next intermediate starts a
            // fresh timer instead of stopping a stale one.
            intermediateResultTimerIsRunning = false
            // work on terminal result timer
            // if it's running, just stop the timer
            if (terminalResultTimerIsRunning) {
                // The terminal timer alternates: the first terminal starts it, the next stops it,
                // so one interval is recorded per pair of terminals.
                Metrics.stopTimer(
                    MetricMethod.LIVE_MODE,
                    MetricTimerName.LIVE_MODE_TERMINAL_RESULT_INTERVAL
                )
            } else { // start if not running
                Metrics.startTimer(
                    MetricMethod.LIVE_MODE,
                    MetricTimerName.LIVE_MODE_TERMINAL_RESULT_INTERVAL
                )
            }
            // toggle terminalResultTimerIsRunning
            terminalResultTimerIsRunning = !terminalResultTimerIsRunning
        }
    }

    fun submitPoint(energy: Float, positivity: Float, peTwoDBin: Int) {
        Logger.d(TAG, "Submit Point hit with energy:$energy, positivity:$positivity, peTwoDBin:$peTwoDBin")
        // Energy and positivity are read as 0..100 percentages; positivity is inverted because
        // screen y grows downward, so 100 positivity maps to y = 0 and 0 maps to the full height.
        val xCoordinate = liveSentimentView.liveModeWidth * (energy / 100)
        val yCoordinate =
            liveSentimentView.liveModeHeight * (1 - positivity / 100)

        state.targetDotCoordinate = FloatPoint(xCoordinate, yCoordinate)

        // Only one dot animation may run; the new one resumes from wherever the cancelled one left
        // the current coordinate.
        pointUpdateJob?.cancel() // if there's an existing animation running, cancel it first
        pointUpdateJob =
            GlobalScope.launch(uiDispatcher) { // launches animation for moving point
                // Each frame moves a fixed fraction of the remaining distance, so the dot eases in
                // and never fully reaches the target in a finite number of iterations.
                for (i in 0 until dotAnimationParams.newPointIterations) {
                    state.currentDotCoordinate =
                        calculateNextIterationPoint(
                            state.currentDotCoordinate!!,
                            state.targetDotCoordinate!!,
                            dotAnimationParams.newPointCoefficient
                        )

                    delay(MILLIS_PER_FRAME)

                    // Color and idle-dot swap happen only on the last frame, so a cancelled
                    // animation leaves the old color in place.
                    if (i == dotAnimationParams.newPointIterations - 1) { // after the animation is complete, draw or move the emotion dot
                        setLiveModeDotColor(
                            liveSentimentColorMapping.convertPeTwoDBinToColor(peTwoDBin)
                        )
                        if (state.isIdleDotShowing) {
                            showColorDotAndHideIdle()
                        }
                    }
                    redraw()
                }
            }
    }

    fun submitDescriptors(
        descriptors: Array<String>,
        energy: Float,
        positivity: Float
    ) {
        state.descriptorsVisible = true

        val twoDBin = convertPEto2DBin(positivity, energy)

        state.targetTwoDbin = twoDBin

        val descriptorEndCoordinates =
            descriptorCoordinator.calculateDescriptorTextEndCoordinates(
                state,
                dotRadius,
                dotPadding,
                descriptors
            )

        // Each new set of descriptors postpones the return to idle; without cancelling, an older
        // timer would hide the fresh result.
        enterIdleModeJob?.cancel() // if there's an existing animation fired to go back to idle mode, cancel it first

        setDescriptorPriorityAndText(descriptors)

        // After idle, descriptors are placed directly and faded in instead of springing from stale
        // positions.
        if (state.shouldFadeInDescriptors) { // if in idle mode, descriptors will fade in if a new set is drawn
            state.shouldFadeInDescriptors = false
            moveDescriptorsAndDisplayWithFadeAnimation(descriptorEndCoordinates)
        } else { // if not in idle mode, descriptors will move like a spring if a new set is drawn
            moveDescriptorsWithSpringAnimation(descriptorEndCoordinates)
        }

        // If no further descriptors arrive within 1500 ms, the widget returns to idle.
        enterIdleModeJob = // launches job that, after a delay, checks if no new emotions were recognized and enters idle mode if one is not drawn
            GlobalScope.launch(uiDispatcher) {
                delay(enterIdleModeMillisDelay)
                showIdleAndHideColorDotAndDescriptors()
                redraw()
            }
    }

    fun submitDotAndDescriptor(
        isIntermediateResult: Boolean,
        segmentStartTime: Long,
        segmentDurationInMillis: Long,
        energy: Float,
        positivity: Float,
        peTwoDBin: Int,
        descriptors: Array<String>
    ) {
        // check if result should be displayed
        if (willDisplayResult(isIntermediateResult, segmentStartTime, segmentDurationInMillis)) {
            // if we are going to display the result and it is eligible to submit metrics
            // submit live_analysis metrics
            emitLiveModeMetrics(isIntermediateResult, segmentStartTime, segmentDurationInMillis)

            // submit point and descriptor if above conditions are met
            submitPoint(energy, positivity, peTwoDBin)
            submitDescriptors(descriptors, energy, positivity)
        }
    }

    internal fun convertPEto2DBin(
        positivity: Float,
        energy: Float
    ) = PsylockeDataTransforms.convertPEto2DBin(positivity.toInt(), energy.toInt())

    fun onRecordingButtonClicked() {
        if (state.isRecording) { // go into non-recording mode and invoke proper transformations
            transitionToReadyState()
        } else { // go into recording mode and invoke proper transformations
            transitionToRecordingState()
            // Cleared after the transition so the first result of this recording is forced through
            // and timed.
            state.didSeeFirstResult = false
        }
    }

    fun transitionToRecordingState() {
        state.isRecording = true
        liveSentimentView.hideLiveModePrompt()
        liveSentimentView.showLiveModeNonNeutralFaces()
        liveSentimentView.showAxis()
        showIdleAndHideColorDotAndDescriptors()
        centerDot()
        redraw()
    }

    private fun centerDot() {
        state.currentDotCoordinate =
            FloatPoint(
                x = liveSentimentView.liveModeWidth / 2f,
                y = liveSentimentView.liveModeHeight / 2f
            )
    }

    private fun redraw() {
        liveSentimentView.redraw(state.toLiveSentimentUIState())
    }

    fun transitionToReadyState() {
        // Running timers are cleared, not stopped, so a partial interval at the end of recording
        // is never recorded.
        if (intermediateResultTimerIsRunning) {
            // clear timer
            Metrics.clearTimer(
                MetricMethod.LIVE_MODE,
                MetricTimerName.LIVE_MODE_INTERMEDIATE_RESULT_INTERVAL
            )
            // and reset intermediateResultTimerIsRunning
            intermediateResultTimerIsRunning = false
        }
        if (terminalResultTimerIsRunning) {
            Metrics.clearTimer(
                MetricMethod.LIVE_MODE,
                MetricTimerName.LIVE_MODE_TERMINAL_RESULT_INTERVAL
            )
            terminalResultTimerIsRunning = false
        }
        state.isRecording = false
        liveSentimentView.showLiveModePrompt()
        liveSentimentView.hideLiveModeNonNeutralFaces()
        liveSentimentView.hideAxis()
        redraw()
    }

    private fun moveDescriptorsWithSpringAnimation(descriptorEndCoordinates: List<FloatPoint>) {
        for (i in 0 until numberOfDescriptors) {
            val descriptorState = state.descriptorStates[i]
            val oldDescriptorMovementAnimationJob =
                descriptorState.descriptorMovementAnimationJob
            // The old job is cancelled only after the staggered delay, so the previous movement
            // keeps running until this one takes over; the delay for descriptor i is 100 + 50*i
            // ms, e.g. 200 ms for i = 2.
            descriptorState.descriptorMovementAnimationJob = GlobalScope.launch(uiDispatcher) {
                delay(
                    initialDescriptorsAnimationDelayInMillis + subsequentDescriptorsAnimationDelayInMillis * i
                )
                // Cancelling here rather than before launch avoids a frozen descriptor during the
                // stagger delay.
                oldDescriptorMovementAnimationJob?.cancel() // if there's an existing animation job for this descriptor, cancel it
                animateDescriptor(descriptorState, descriptorEndCoordinates[i])
            }
        }
    }

    private suspend fun animateDescriptor(
        descriptorState: DescriptorState,
        descriptorEndCoordinate: FloatPoint
    ) {
        for (i in 0 until descriptorsAnimationParams.newPointIterations) {
            descriptorState.coordinate =
                calculateNextIterationPoint(
                    descriptorState.coordinate!!,
                    descriptorEndCoordinate,
                    descriptorsAnimationParams.newPointCoefficient
                )

            delay(MILLIS_PER_FRAME)

            redraw()
        }
    }

    private fun calculateNextIterationPoint(
        currentPoint: FloatPoint,
        targetPoint: FloatPoint,
        coefficient: Float
    ): FloatPoint {
        // Linear interpolation: with coefficient 0.2, current 0 and target 100, the next point is
        // 20, then 36, then 48.8.
        return (currentPoint * (1 - coefficient)) + (targetPoint * coefficient)
    }

    @Synchronized
    private fun moveDescriptorsAndDisplayWithFadeAnimation(descriptorEndCoordinates: List<FloatPoint>) { // places descriptors at their end coordinates, then fades them in one by one

        for (i in 0 until numberOfDescriptors) {
            val descriptorState = state.descriptorStates[i]
            descriptorState.coordinate = descriptorEndCoordinates[i]
            val oldDescriptorAlphaAnimationJob = descriptorState.descriptorAlphaAnimationJob
            oldDescriptorAlphaAnimationJob?.cancel() // if there's an existing animation job for this descriptor, cancel it
            descriptorState.descriptorAlphaAnimationJob = GlobalScope.launch(uiDispatcher) {
                // Fade-ins start after the expected submit interval and are staggered by 50 ms per
                // descriptor.
                delay(
                    dotAnimationParams.expectedSubmitIntervalMillis
                            + subsequentDescriptorsAnimationDelayInMillis * i
                )

                // The flag is set only for a single redraw, so the view sees the fade request once
                // and the flag is cleared right after.
                descriptorState.fadeInNeeded = true
                redraw()
                descriptorState.fadeInNeeded = false
            }
        }
    }

    private fun showIdleAndHideColorDotAndDescriptors() {
        // Entering idle cancels every running animation, including the idle job itself when it is
        // the caller, so this must come before the state flags are set.
        cancelAnimationsJobs()
        state.isIdleDotShowing = true
        state.descriptorsVisible = false
        // Marks that the next set of descriptors should fade in rather than spring.
        state.shouldFadeInDescriptors = true
    }

    private fun showColorDotAndHideIdle() {
        state.isIdleDotShowing = false
    }

    private fun setLiveModeDotColor(color: Int) {
        state.emotionDotColor = color
    }

    @Synchronized
    private fun setDescriptorPriorityAndText(descriptors: Array<String>) {
        // When a new descriptor already appears at another slot j, the two slot states are swapped
        // so its existing state moves to slot i instead of being retyped; only unmatched slots get
        // new text. Descriptors longer than numberOfDescriptors would index past the states array.
        for (i in descriptors.indices) {
            var doSwapPriority = false
            for (j in 0 until numberOfDescriptors) {
                // The check i != j skips a match already in the right slot, which then keeps its
                // text unchanged.
                if (descriptors[i] == state.descriptorStates[j].text && i != j) {
                    doSwapPriority = true
                    swapDescriptorPriorities(i, j)
                    break
                }
            }

            if (!doSwapPriority) {
                state.descriptorStates[i].text = descriptors[i]
            }
        }
    }

    private fun swapDescriptorPriorities(i: Int, j: Int) {
        val temp = state.descriptorStates[i]
        state.descriptorStates[i] = state.descriptorStates[j]
        state.descriptorStates[j] = temp
    }

    override fun onActivityPaused(activity: Activity) {
        // Only animations stop on pause; recording state and metric timers are left as they are.
        cancelAnimationsJobs() // if animations are currently running, cancel them
    }

    private fun cancelAnimationsJobs() {
        pointUpdateJob?.cancel()
        for (descriptorState in state.descriptorStates) {
            descriptorState.descriptorMovementAnimationJob?.cancel()
            descriptorState.descriptorAlphaAnimationJob?.cancel()
        }
        enterIdleModeJob?.cancel()
    }
}
