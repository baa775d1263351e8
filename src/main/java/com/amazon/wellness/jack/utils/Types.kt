package com.amazon.wellness.jack.utils

/**
 * Format floating point number to specified decimal places
 */
fun Float.format(digits:Int) = "%.${digits}f".format(this)
