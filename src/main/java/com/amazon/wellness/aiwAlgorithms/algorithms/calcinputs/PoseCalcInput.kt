/*
 * Pairs one bitmap frame with its input id and timing values for pose calculation.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calcinputs

import android.graphics.Bitmap

class PoseCalcInput(
    val inputId: String,
    val inputCreationTimeMicro: Long,
    val frameBuffer: Bitmap,
    val orchStartTimeNano: Long){

}
