/*
 * Decides per frame whether a pose counts as inside by comparing the median calibrated confidence
 * of the first NUM_JOINTS keypoints with medianThreshold. executeAlgorithm collects the
 * confidences, calcMedian sorts them in place and picks the middle, and getResult builds an
 * AutoPausePredictionResult from the resulting flag. updateClocks extends the active time counter
 * from the previous result, so each returned result should be passed back as prevResult on the
 * next frame.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.autopause

import android.util.Log

import com.amazon.wellness.aiwAlgorithms.algorithms.KeyPoint
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError

class AutoPauseAlgo(val exeType : String) {

    /**
     * A median must be strictly greater than this to count as inside; a median of exactly 0.61
     * counts as outside.
     */
    var medianThreshold = 0.61f
    val NUM_JOINTS = 26  // AutoPause makes a decision only after looking at NUM_JOINTS number of joints

    /**
     * curFrame must hold at least NUM_JOINTS keypoints, or get throws; extra keypoints are
     * ignored. A null prevResult starts the active clock at zero.
     */
    @Throws(AiwRuntimeError::class)
    fun executeAlgorithm(curFrame: List<KeyPoint>,
                         curFrameIndex : Int,
                         prevResult: AutoPausePredictionResult? = null
    ): AutoPausePredictionResult {
        Log.i("AutoPause", "executeAlgorithm")
        val floatList = mutableListOf<Float>()
        for (index in 0..NUM_JOINTS-1){
            floatList.add(curFrame.get(index).calibratedConfidence)
        }

        val floatMedian = calcMedian(floatList)
        val finalResult = getResult(floatMedian, curFrameIndex, prevResult)

        Log.d("AutoPause", finalResult.toString())

        return finalResult
    }

    private fun getResult(floatMedian: Double,
                          frameIdx : Int,
                          prevResult: AutoPausePredictionResult? = null
    ) : AutoPausePredictionResult {
        val insideScoreBinary: Boolean = (floatMedian > medianThreshold)
        val insideFlag: Boolean = insideScoreBinary
        val tooCloseFlag: Boolean = false

        // Stored in the result as currentTimeMillis so the next call can measure elapsed time from
        // it.
        val ctime: Long = System.currentTimeMillis()

        // Update the clocks based on the scores and the previous result.
        val (timeInsideMs, timeOutsideMs, timeTooCloseMs) = updateClocks(insideScoreBinary, tooCloseFlag, ctime, prevResult)

        return AutoPausePredictionResult(frameIdx,
            floatMedian,
            insideFlag,
            0.0,
            tooCloseFlag,
            0,
            timeInsideMs,
            timeOutsideMs,
            timeTooCloseMs,
            ctime)
    }

    /**
     * Only the counter for the current state carries over; the other two come back as zero, so a
     * counter measures the current unbroken stretch. Example: a previous inside result with
     * timeInsideMs 1000 taken at 5000 ms, followed by an inside frame at 5040 ms, gives 1040, 0,
     * 0.
     */
    private fun updateClocks(insideScoreBinary: Boolean,
                             tooCloseScoreBinary: Boolean,
                             ctime: Long,
                             prevResult: AutoPausePredictionResult?=null): Triple<Long, Long, Long> {
        var timeInsideMs: Long = 0
        var timeOutsideMs: Long = 0
        var timeTooClose: Long = 0
        // Without a previous result, the elapsed time is zero.
        if (insideScoreBinary) {
            val prevTime = if (prevResult != null) prevResult.currentTimeMillis else ctime
            val prevInsideMs = if (prevResult != null)  prevResult.timeInsideMs else 0
            timeInsideMs = prevInsideMs + (ctime - prevTime)
        } else {
            if (tooCloseScoreBinary) {
                val prevTime = if (prevResult != null) prevResult.currentTimeMillis else ctime
                val prevTimeTooClose = if (prevResult != null) prevResult.timeTooCloseMs else 0
                timeTooClose = prevTimeTooClose + (ctime - prevTime)
            } else {
                val prevTime = if (prevResult != null) prevResult.currentTimeMillis else ctime
                val prevOutsideMs = if (prevResult != null) prevResult.timeOutsideMs else 0
                timeOutsideMs = prevOutsideMs + (ctime - prevTime)
            }
        }

        return Triple(timeInsideMs, timeOutsideMs, timeTooClose)
    }

    // Calculates the median for an array of Float values (sorts the array in place)
    fun calcMedian (array:MutableList<Float>):Double{
        val sortedVals = sortingSelection(array)
        // Even sizes average the two middle values: sorted [0.2, 0.6, 0.7, 0.8] gives (0.6 + 0.7)
        // / 2 = 0.65, which passes the 0.61 threshold. An empty list fails on index access.
        val med = if (sortedVals.size % 2 == 0) {
            val median = (sortedVals[sortedVals.size / 2] + sortedVals[sortedVals.size / 2 - 1]) / 2
            median
        } else {
            val median = (sortedVals[sortedVals.size / 2])
            median
        }
        return med.toDouble()
    }

    // Method to sort Array Floats
    fun sortingSelection(array: MutableList<Float>):MutableList<Float>{
        //Finding length of Array.
        val lengthArray: Int = array.size
        var temp = 0f
        var minindex = 0

        // Selection sort: each pass swaps the smallest remaining value into position i; lists of
        // size 0 or 1 skip the loop and come back unchanged.
        for (i in 0..lengthArray-2) {
            minindex = i
            //Finding minimum element from Array.
            for (j in i+1..lengthArray-1) {
                if(array.get(j) < array.get(minindex)) {
                    minindex = j
                }
            }

            //Swapping of minimum element from unsorted Array to sorted subArray.
            temp = array.get(i)
            array.set(i, array.get(minindex))
            array.set(minindex, temp)
        }
        return array
    }

}
