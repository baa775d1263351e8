package com.amazon.wellness.jack.camera

/**
 * Build details the camera reads; model is the device model name.
 */
interface BuildConstants {
    val model: String
}
