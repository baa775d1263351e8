/*
 * Names the orientations JavaScript may request, and each name equals its orientation string.
 */
package com.amazon.wellness.aiw.deviceOrientationManager

enum class OrientationType(val orientation: String) {
    landscape("landscape"),
    landscapeLeft("landscapeLeft"),
    landscapeRight("landscapeRight"),
    portrait("portrait")
}
