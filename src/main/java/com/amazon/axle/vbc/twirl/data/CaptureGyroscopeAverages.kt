/*
 * Holds averaged gyroscope readings for a capture and exports them to a React Native map, leaving
 * out any axis whose value is null.
 */
package com.amazon.axle.vbc.twirl.data

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class CaptureGyroscopeAverages(
    private val alpha: Double?,
    private val beta: Double?,
    private val gamma: Double?
) {
    fun toEvent(): WritableMap = Arguments.createMap().apply {
        alpha?.let {
            putDouble("alpha", it)
        }
        beta?.let {
            putDouble("beta", it)
        }
        gamma?.let {
            putDouble("gamma", it)
        }
    }
}
