/*
 * Callback contract that receives live workout updates as one batched list.
 */
package com.amazon.wellness.slac.liveWorkout

interface LiveWorkoutUpdateListener {
    fun onReceiveUpdate(liveWorkoutUpdates: List<LiveWorkoutUpdate>)
}
