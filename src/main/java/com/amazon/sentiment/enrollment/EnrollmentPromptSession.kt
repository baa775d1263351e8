/*
 * Tracks one enrollment prompt: it collects speaker embeddings, records when voice and embeddings
 * were last seen, and uses those times to decide when silence ends the prompt. Callers feed
 * submitPromptEmbedding and updateVoiceActivityTime while recording and poll hasLongEnoughSilence.
 * They then call validateSession, which keeps terminal embeddings and returns Success or a Failure
 * reason, logging and recording metrics. Limits and the required count come from Constants.
 */
package com.amazon.sentiment.enrollment

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics

import java.util.concurrent.atomic.AtomicBoolean

class EnrollmentPromptSession(private val constants: Constants, sessionStartTime: Long = System.currentTimeMillis()) {
    /**
     * Counts non-null submissions; it gates voice-activity updates and the minimum-count check,
     * and grows together with promptEmbeddings.
     */
    private var numberOfSubmissionsWithEmbedding = 0

    private val lastVoiceActivityTime = TimeInstant()
    private val lastEmbeddingActivityTime = TimeInstant()
    private val enrollmentPromptStartTime = TimeInstant()

    /**
     * Flag for callers to mark recording finished; AtomicBoolean makes it visible across threads.
     */
    val hasFinishedRecording = AtomicBoolean(false)

    private val enrollmentPromptEmbeddingFilter = EnrollmentPromptEmbeddingFilter()
    private val promptEmbeddings: ArrayList<PromptEmbedding> = ArrayList()

    init {
        enrollmentPromptStartTime.setTime(sessionStartTime)
    }

    fun submitPromptEmbedding(embedding: PromptEmbedding?) {
        if (embedding != null) {
            // Null submissions are ignored; an accepted one sets the last-embedding time from its
            // own timestamp, not the current clock.
            promptEmbeddings.add(embedding)
            lastEmbeddingActivityTime.setTime(embedding.timestamp)
            numberOfSubmissionsWithEmbedding += 1
        }
    }

    fun hasTimedOut(): Boolean {
        // The reference time is the last voice activity, or the current time when none has been
        // recorded yet.
        val lastActivityTime = lastVoiceActivityTime() ?: System.currentTimeMillis()
        return enrollmentPromptStartTime.hasBeenMoreThan(constants.enrollmentTimeLimitMillis, lastActivityTime)
    }

    fun updateVoiceActivityTime(voiceActivityTime: Long) {
        // Avoid marking activity if no embeddings have been submitted yet.
        if (numberOfSubmissionsWithEmbedding != 0) {
            // Because of the guard, voice heard before the first embedding never sets this time,
            // so hasTimedOut then uses the current time.
            lastVoiceActivityTime.setTime(voiceActivityTime)
        }
    }

    fun lastVoiceActivityTime(): Long? {
        return lastVoiceActivityTime.time
    }

    fun hasLongEnoughSilence(): Boolean {
        val voiceActivity = lastVoiceActivityTime.time
        val deviceTime = enrollmentPromptStartTime.time
        Logger.d(TAG, "hasLongEnoughSilence: lastVoiceActivityTime $voiceActivity. " +
                "enrollmentPromptStartTime: $deviceTime")

        // Any one condition ends the prompt: voice quiet past voiceInactivityMillis, no embedding
        // past embeddingInactivityMillis, or enrollmentInactivityMillis elapsed since start with
        // no embeddings at all.
        return (lastVoiceActivityTime.hasBeenMoreThan(constants.voiceInactivityMillis)
                || lastEmbeddingActivityTime.hasBeenMoreThan(constants.embeddingInactivityMillis)
                || (enrollmentPromptStartTime.hasBeenMoreThan(constants.enrollmentInactivityMillis) && promptEmbeddings.isEmpty()))
    }

    fun validateSession(): ValidationResult {
        Logger.d(TAG, "promptEmbeddings pre-filter contains: ${promptEmbeddings.size}.")
        Logger.d(TAG, "promptEmbeddings pre-filter contains numberOfSubmissionsWithEmbedding: ${numberOfSubmissionsWithEmbedding}.")
        // Example: with requiredNumEmbeddings 3 and submissions flagged false, false, true, the
        // count check passes and one vector is returned unless the session timed out.
        val validEmbeddings = enrollmentPromptEmbeddingFilter.filter(promptEmbeddings)
        Logger.d(TAG, "promptEmbeddings post-filter contains: ${validEmbeddings.size}.")
        // Checked first, against all submitted embeddings, so a short session reports
        // LOW_UTTERANCE_ACTIVITY even if it also lacks valid embeddings.
        if (numberOfSubmissionsWithEmbedding < constants.requiredNumEmbeddings) {
            Logger.w(
                    TAG,
                    "Unable to enroll voice because speakerEmbeddings size " +
                            "was ${promptEmbeddings.size} but we expected ${constants.requiredNumEmbeddings}. This could be because the submitted speech " +
                            "segment was too short."
            )
            Metrics.recordError(MetricMethod.ENROLL, MetricErrorName.ENROLLMENT_PROMPT_NOT_ENOUGH_EMBEDDINGS)
            Metrics.recordFailure(MetricMethod.ENROLL, MetricFailureName.ENROLLMENT_PROMPT)
            return ValidationResult.Failure(ValidationResult.FailureReason.LOW_UTTERANCE_ACTIVITY)
        }

        // Reached only when enough embeddings arrived but none was terminal.
        if (validEmbeddings.isEmpty()) {
            Logger.w(
                    TAG,
                    "Unable to enroll voice because there is no valid embedding generated. This could be " +
                            "because there isn't a long enough utterance in the speech."
            )
            Metrics.recordError(MetricMethod.ENROLL, MetricErrorName.ENROLLMENT_PROMPT_NO_VALID_EMBEDDING)
            Metrics.recordFailure(MetricMethod.ENROLL, MetricFailureName.ENROLLMENT_PROMPT)
            return ValidationResult.Failure(ValidationResult.FailureReason.NO_VALID_UTTERANCES)
        }

        // Timeout is checked last, so a session that also failed an earlier check reports that
        // earlier reason.
        if (hasTimedOut()) {
            Logger.w(
                    TAG,
                    "Unable to enroll voice because the user spoke too long and exceeded the " +
                            "enrollment time limit of ${constants.enrollmentTimeLimitMillis} milliseconds."
            )
            Metrics.recordError(MetricMethod.ENROLL, MetricErrorName.ENROLLMENT_PROMPT_TIME_LIMIT_EXCEEDED)
            Metrics.recordFailure(MetricMethod.ENROLL, MetricFailureName.ENROLLMENT_PROMPT)
            return ValidationResult.Failure(ValidationResult.FailureReason.TIMED_OUT)
        }

        Logger.d(TAG, "Enrollment prompt success")
        Metrics.recordSuccess(MetricMethod.ENROLL, MetricFailureName.ENROLLMENT_PROMPT)

        return ValidationResult.Success(validEmbeddings)
    }

    /**
     * isTerminal decides whether value survives filtering; timestamp becomes the last embedding
     * activity time, and the generated equals compares value by array reference.
     */
    data class PromptEmbedding(val value: FloatArray, val timestamp: Long, val isTerminal: Boolean)

    /**
     * Limits used by hasLongEnoughSilence and hasTimedOut, plus the minimum number of submissions,
     * terminal or not, that validateSession requires.
     */
    data class Constants(
        val voiceInactivityMillis: Long,
        val embeddingInactivityMillis: Long,
        val enrollmentInactivityMillis: Long,
        val enrollmentTimeLimitMillis: Long,
        val requiredNumEmbeddings: Int
    )

    sealed class ValidationResult {
        data class Success(val validEmbeddings: List<FloatArray>) : ValidationResult()
        data class Failure(val reason: FailureReason) : ValidationResult()

        enum class FailureReason {
            TIMED_OUT,
            LOW_UTTERANCE_ACTIVITY,
            NO_VALID_UTTERANCES
        }
    }

    companion object {
        private const val TAG = "EnrollmentPromptSession"
    }

}
