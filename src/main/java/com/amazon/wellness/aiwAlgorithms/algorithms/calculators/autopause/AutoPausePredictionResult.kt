/*
 * Holds one frame's auto-pause outcome and the running inside, outside and too-close time
 * counters; currentTimeMillis is the timestamp the next updateClocks call measures elapsed time
 * from.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.autopause

class AutoPausePredictionResult (
    var frameIdx: Int,
    var insideScore: Double,
    var insideFlag: Boolean,
    var tooCloseScore: Double,
    var tooCloseFlag: Boolean,
    var predictedClass: Int,
    var timeInsideMs: Long,
    var timeOutsideMs: Long,
    var timeTooCloseMs: Long,
    val currentTimeMillis: Long
) {
    /**
     * Renders the fields as a map string so a log line shows every value by name.
     */
    override fun toString(): String{
        return mapOf(
            "frameIdx" to frameIdx,
            "insideScore" to insideScore,
            "insideFlag" to insideFlag,
            "tooCloseScore" to tooCloseScore,
            "tooCloseFlag" to tooCloseFlag,
            "predictedClass" to predictedClass,
            "timeInsideMs" to timeInsideMs,
            "timeOutsideMs" to timeOutsideMs,
            "timeTooCloseMs" to timeTooCloseMs,
            "currentTimeMillis" to currentTimeMillis
        ).toString()
    }


}
