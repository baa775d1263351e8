/*
 * Exposes one constant, WELCOME, to JavaScript under the module name NativeInfo. JavaScript reads
 * it through getConstants rather than through method calls.
 */
package com.amazon.wellness.aiw.react

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class NativeInfoReactModule(context: ReactApplicationContext?) : ReactContextBaseJavaModule(context) {


    override fun getName(): String {
        return "NativeInfo";
    }

    override fun getConstants(): Map<String, Any> {
        return mapOf(
            Pair("WELCOME", "Welcome AIW Android")
        )
    }
}
