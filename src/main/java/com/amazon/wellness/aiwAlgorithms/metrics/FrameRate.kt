/*
 * Mutable holder of average, minimum and maximum frame rate, plus frameRateSTD.
 */
package com.amazon.wellness.aiwAlgorithms.metrics

class FrameRate(var avgFrameRate: Double, var minFrameRate: Double, var maxFrameRate: Double, var frameRateSTD: Double)
