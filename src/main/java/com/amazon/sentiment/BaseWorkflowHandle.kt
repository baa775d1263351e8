package com.amazon.sentiment

import java.util.Date

/**
 * A handle for a enrollment workflow
 */
abstract class BaseWorkflowHandle(
    val journalConfig: WorkflowConfiguration.JournalConfiguration
) {

    /**
     * Only release checks this thread; the submit and flush calls run on any thread.
     */
    private val originThread = Thread.currentThread()
    /**
     * Submit raw audio for processing
     *
     * @param audio raw audio samples
     * @return see [EnrollmentWorkflowSubmitResult]
     */
    fun submitRawAudio(
        audio: ShortArray,
        startTime: Date,
        endTime: Date
    ): EnrollmentWorkflowSubmitResult {
        // Submission is handed straight to the subclass with no thread check or state check here.
        return doSubmitRawAudio(audio, startTime, endTime)
    }

    /**
     * Submit opus encoded audio for processing
     *
     * @param audio opus encoded data
     * @return see [EnrollmentWorkflowSubmitResult]
     */
    fun submitOpusAudio(
        audio: ByteArray,
        startTime: Date,
        endTime: Date
    ): EnrollmentWorkflowSubmitResult {
        return doSubmitOpusAudio(audio, startTime, endTime)
    }

    /**
     * Submit a WAV file for processing
     *
     * @param wavFilePath path to the WAV file
     * @return see [EnrollmentWorkflowSubmitResult]
     */
    fun submitWavAudio(
        wavFilePath: String,
        startTime: Date,
        endTime: Date
    ): EnrollmentWorkflowSubmitResult {
        return doSubmitWavAudio(wavFilePath, startTime, endTime)
    }

    /**
     * Flushes all the remaining audio
     *
     * @return see [EnrollmentWorkflowFlushResult]
     */
    fun flush(): EnrollmentWorkflowFlushResult {
        return doFlush()
    }

    /**
     * Releases any resources created by this handle
     */
    fun release() {
        // Release must happen on the creating thread, or IllegalThreadStateException is thrown
        // before doRelease runs.
        verifyThread()
        doRelease()
    }

    private fun verifyThread() {
        if (originThread != Thread.currentThread()) {
            throw IllegalThreadStateException(
                "BaseWorkflowHandle instance can only be manipulated from the " +
                    "thread it was created in"
            )
        }
    }

    abstract protected fun doSubmitRawAudio(
        audio: ShortArray,
        startTime: Date,
        endTime: Date
    ): EnrollmentWorkflowSubmitResult
    abstract protected fun doSubmitOpusAudio(
        audio: ByteArray,
        startTime: Date,
        endTime: Date
    ): EnrollmentWorkflowSubmitResult
    abstract protected fun doSubmitWavAudio(
        wavFilePath: String,
        startTime: Date,
        endTime: Date
    ): EnrollmentWorkflowSubmitResult
    abstract protected fun doFlush(): EnrollmentWorkflowFlushResult
    abstract protected fun doRelease()

    companion object
}
