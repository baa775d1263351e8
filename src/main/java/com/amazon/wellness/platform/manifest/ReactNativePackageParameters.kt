/*
 * Holds a nullable Android Context, compared by value as a data class.
 */
package com.amazon.wellness.platform.manifest

import android.content.Context

data class ReactNativePackageParameters(
    val context: Context?,
)
