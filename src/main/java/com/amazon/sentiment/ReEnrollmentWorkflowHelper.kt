/*
 * Runs one enrollment pass over a recorded WAV file. It builds an enrollment workflow for the
 * given capture type, submits the file's path, keeps any speaker embeddings the submission
 * returns, and returns the workflow's flush result. The submission result is read before flush is
 * called.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.enrollment.EnrollmentPromptSession
import com.amazon.sentiment.instrumentation.MetricMethod
import java.io.File
import java.util.ArrayList
import java.util.Date

class ReEnrollmentWorkflowHelper {

    /**
     * Only appended to, never cleared here, so embeddings from repeated calls on one instance
     * accumulate.
     */
    val speakerEmbeddings : ArrayList<EnrollmentPromptSession.PromptEmbedding> = ArrayList()

    internal fun createEnrollmentWorkflowAndSubmitAndFlushAudio(
        context: Context,
        metricMethod: MetricMethod,
        wavArtifact: File,
        captureType: CaptureType
    ): EnrollmentWorkflowFlushResult{

        val enrollmentWorkflowHandle =
            EnrollmentWorkflowCreator.create(
                context.applicationContext,
                metricMethod,
                voiceSegmentationConfig = WorkflowConfiguration.createEnrollmentConfiguration(captureType),
                journalConfig = JournalConfigurationBuilder.build(context),
                audioCaptureType = captureType
            )

        // Both timestamps are the current time at submission, not times taken from the file.
        with(enrollmentWorkflowHandle.submitWavAudio(wavArtifact.toString(), Date(), Date())){
            // If embeddings exist, keep them in speakerEmbeddings
            if(this.containsEmbedding){
                // Null entries in promptEmbeddings are skipped.
                this.promptEmbeddings.map { embedding ->
                    embedding?.let{ speakerEmbeddings.add(it) }
                }
            }
        }
        return enrollmentWorkflowHandle.flush()
    }

    private companion object

}
