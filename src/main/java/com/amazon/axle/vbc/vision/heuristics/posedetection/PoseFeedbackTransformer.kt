package com.amazon.axle.vbc.vision.heuristics.posedetection

/**
 * Class to smoothly interpret pose feedback over a rolling window of samples.
 */
class PoseFeedbackTransformer(val sampleSize: Int) {

    // Rolling window of feedback values
    private val feedbackBuffer: ArrayList<PoseFeedback> = ArrayList(sampleSize)

    /**
     * Returns the pose feedback for the current sample and the previous (sampleSize - 1) total samples.
     * The returned PoseFeedback is the most frequent value across all samples in the rolling window.
     */
    fun getSmoothFeedback(poseErrors: List<PoseError>): PoseFeedback {
        // Locks the whole update, so concurrent callers cannot corrupt the buffer or read a
        // half-updated window.
        synchronized(this) {
            val feedback: PoseFeedback = getRawFeedback(poseErrors)
            // Newest entries sit at index 0, so removing the last index drops the oldest sample
            // and keeps at most sampleSize entries. With sampleSize 0 or less, the buffer still
            // grows by one each call.
            if (feedbackBuffer.size >= sampleSize) {
                feedbackBuffer.removeAt(feedbackBuffer.size-1)
            }
            feedbackBuffer.add(0, feedback)
            // The buffer always holds the value just added, so the map is never empty and the !!
            // below cannot fail.
            val frequencyMap = feedbackBuffer.groupingBy { it }.eachCount()
            // On a tie, maxByOrNull keeps the first maximum found, and eachCount orders keys by
            // first occurrence, so the value seen most recently wins. Example: window [A, B, A, B]
            // returns A.
            return frequencyMap.maxByOrNull { it.value }!!.key
        }
    }

    /**
     * Converts raw PoseError list to single instance of PoseFeedback.
     * The mapping of PoseErrors to PoseFeedback priority are linearly assigned based on order of checks.
     */
    private fun getRawFeedback(poseErrors: List<PoseError>): PoseFeedback {
        // Checks run in priority order: frame and distance problems hide leg problems, and leg
        // problems hide arm problems. Reordering changes which single message is shown.
        return if (poseErrors.contains(PoseError.SUBJECT_NOT_FULLY_IN_FRAME)) {
            PoseFeedback.subjectNotInFrame
        }
        else if (poseErrors.contains(PoseError.SUBJECT_TOO_CLOSE)) {
            PoseFeedback.subjectTooClose
        }
        else if (poseErrors.contains(PoseError.SUBJECT_TOO_FAR)) {
            PoseFeedback.subjectTooFar
        }
        else if (poseErrors.contains(PoseError.SUBJECT_TOO_LOW)) {
            PoseFeedback.subjectTooLow
        }
        else if (poseErrors.contains(PoseError.SUBJECT_NOT_FULLY_VISIBLE)) {
            PoseFeedback.subjectNotFullyVisible
        }
        else if (poseErrors.contains(PoseError.LEGS_TOO_FAR)) {
            PoseFeedback.legsFar
        }
        else if (poseErrors.contains(PoseError.LEGS_TOO_CLOSE)) {
            PoseFeedback.legsClose
        }
        else if (poseErrors.contains(PoseError.LEFT_ARM_TOO_CLOSE) and poseErrors.contains(PoseError.RIGHT_ARM_TOO_CLOSE)) {
            PoseFeedback.armsClose
        }
        else if (poseErrors.contains(PoseError.LEFT_ARM_TOO_WIDE) and poseErrors.contains(PoseError.RIGHT_ARM_TOO_WIDE)) {
            PoseFeedback.armsWide
        }
        else if (poseErrors.contains(PoseError.LEFT_ARM_TOO_WIDE) and poseErrors.contains(PoseError.RIGHT_ARM_TOO_CLOSE)) {
            PoseFeedback.leftArmWideRightArmClose
        }
        else if (poseErrors.contains(PoseError.LEFT_ARM_TOO_CLOSE) and poseErrors.contains(PoseError.RIGHT_ARM_TOO_WIDE)) {
            PoseFeedback.leftArmCloseRightArmWide
        }
        else if (poseErrors.contains(PoseError.LEFT_ARM_TOO_CLOSE)) {
            PoseFeedback.leftArmClose
        }
        else if (poseErrors.contains(PoseError.RIGHT_ARM_TOO_CLOSE)) {
            PoseFeedback.rightArmClose
        }
        else if (poseErrors.contains(PoseError.RIGHT_ARM_TOO_WIDE)) {
            PoseFeedback.rightArmWide
        }
        else if (poseErrors.contains(PoseError.LEFT_ARM_TOO_WIDE)) {
            PoseFeedback.leftArmWide
        }
        else {
            // No recognised error: the pose is accepted.
            PoseFeedback.subjectInAPose
        }
    }

}
