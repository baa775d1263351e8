/*
 * Holds an optional joint matrix and bias, both null by default.
 */
package com.amazon.axle.vbc.bodymodel.data

data class JointInformation(
    val JointMatrix: FloatArray? = null,
    val JointBias: FloatArray? = null
)
