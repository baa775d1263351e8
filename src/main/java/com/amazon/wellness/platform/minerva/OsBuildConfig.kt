package com.amazon.wellness.platform.minerva

import android.os.Build

/**
 * Kept as a separate object so the OS version is read through one place.
 */
object OsBuildConfig {
    /**
     * Retrieve the current android version.
     */
    val osVersion: String
        get() = Build.VERSION.RELEASE
}
