package com.amazon.sentiment.widget

import kotlin.math.pow

/**
 * A group of parameters that affects the rate and quality of an animation run. These parameters are considered
 * privileged - there are general rules for choosing values that achieve desirable animation characteristics.
 */
abstract class AnimationParams private constructor(
    internal var newPointCoefficient: Float,
    internal var frameStepDecay: Float,
    internal var newPointIterations: Int) {
    /**
     * Because of these checks, a frame step of 0 is never allowed, so every point moves, and a
     * step above 1, which would push past the target, is never allowed either.
     */
    init {
        require(frameStepDecay > 0) {
            "frameStepDecay=$frameStepDecay" +
                " will prevent a point from ever moving toward its target. This is not permitted."
        }
        require(frameStepDecay <= 1) {
            "frameStepDecay=$frameStepDecay" +
                " will cause a point to overshoot its target. This is not permitted."
        }
        // A coefficient of 1 lands straight on a new point, and values above 1 would overshoot it.
        require(newPointCoefficient > 0) {
            "newPointCoefficient=$newPointCoefficient" +
                " will prevent new points from ever impacting the target. This is not permitted."
        }
        require(newPointCoefficient <= 1) {
            "newPointCoefficient=$newPointCoefficient" +
                " will cause the target to diverge from a submitted point. This is not permitted."
        }
        // This fails for Interval when expectedSubmitIntervalMillis is below 17, since that
        // converts to 0 frames.
        require(newPointIterations > 0) {
            "Animation cannot run for $newPointIterations" +
                " iterations; only positive numbers are supported."
        }
    }

    /**
     * Runs a given number of iterations of the animation per a maximum interval between new points being submitted.
     * @param expectedSubmitIntervalMillis The most frequently a new point is expected to be submitted.
     * @param elasticity Subtracted from 1 to give the frame step decay, so it must be in the range [0, 1).
     * Higher values will cause animations to trend toward reaching new target points faster.
     */
    class Interval(var expectedSubmitIntervalMillis: Int, var elasticity: Float) : AnimationParams(
        newPointCoefficient = 1 - (EPSILON.pow(1.0f / millisToFrames(expectedSubmitIntervalMillis))),
        frameStepDecay = (1 - elasticity),
        newPointIterations = millisToFrames(expectedSubmitIntervalMillis)) {
        /**
         * The coefficient is chosen so that (1 - c)^frames = EPSILON, so 99% of the way to a new
         * point is covered within the interval. For 100 ms that is 6 frames, giving c = 1 -
         * 0.01^(1/6) ≈ 0.536.
         */
        companion object {
            // A number very close to zero, used for deriving hyperparameters.
            const val EPSILON = 0.01f
            /**
             * Converts milliseconds to frames at 60 fps. The division truncates, so 100 ms gives 6
             * frames and 16 ms gives 0. millis * 60 overflows Int above about 35.7 million ms.
             */
            fun millisToFrames(millis: Int): Int = millis * 60/1000
        }
    }
}
