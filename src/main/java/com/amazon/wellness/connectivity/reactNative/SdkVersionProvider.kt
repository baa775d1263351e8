/*
 * Supplies the device's Android API level as an injectable function.
 */
package com.amazon.wellness.connectivity.reactNative

import android.os.Build

object SdkVersionProvider : () -> Int {
    override fun invoke(): Int = Build.VERSION.SDK_INT
}
