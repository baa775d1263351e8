/*
 * Holds device orientation data for a capture and exports it to a React Native map. Unlike the
 * scalar exports, every key is always written, with null for a missing array. rotationMatrix
 * becomes an array of row arrays, each built by toWritableArray.
 */
package com.amazon.axle.vbc.twirl.data

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

data class CaptureOrientationMetadata(
    private val quaternions: Array<Double>?,
    private val eulerDegrees: Array<Double>?,
    private val rotationMatrix: Array<Array<Double>>?,
    private val gravity: Array<Double>?
) {
    fun toEvent(): WritableMap = Arguments.createMap().apply {
        putArray(
            "quaternions",
            quaternions?.let { toWritableArray(it) }
        )
        putArray(
            "eulerDegrees",
            eulerDegrees?.let { toWritableArray(it) }
        )
        putArray("rotationMatrix", rotationMatrix?.let { matrix ->
            Arguments.createArray().apply {
                // A null rotationMatrix is stored as a null entry; each row
                // becomes a nested array.
                matrix.forEach {
                    pushArray(toWritableArray(it))
                }
            }
        })
        putArray("gravity", gravity?.let { toWritableArray(it) })
    }

    /**
     * Values are copied in order, so each index matches the source array.
     */
    private fun toWritableArray(data: Array<Double>): WritableArray = Arguments.createArray().apply {
        data.forEach {
            pushDouble(it)
        }
    }
}
