/*
 * Immutable 2D point whose scaling and addition operators return new points.
 */
package com.amazon.sentiment.widget

data class FloatPoint(val x: Float, val y: Float) {
    operator fun times(scalar: Float) = FloatPoint(x * scalar, y * scalar)

    operator fun plus(other: FloatPoint) = FloatPoint(x + other.x, y + other.y)
}
