/*
 * Holds a u, v coordinate pair with component-wise subtraction.
 */
package com.amazon.axle.vbc.bodymodel

data class TextureCoordinates(val u: Float, val v: Float) {
    operator fun minus(other: TextureCoordinates) =
        TextureCoordinates(u - other.u, v - other.v)
}
