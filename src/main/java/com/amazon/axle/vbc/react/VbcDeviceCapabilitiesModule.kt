/*
 * Reports to JavaScript, as a module constant under the name VbcDeviceCapabilities, whether this
 * device can render the body model.
 */
package com.amazon.axle.vbc.react

import com.amazon.axle.vbc.bodymodel.filament.isBodyModelRenderable
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class VbcDeviceCapabilitiesModule(val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * The flag is computed each time React asks for the constants, and JavaScript reads it as
     * BODY_MODEL_RENDERING.
     */
    override fun getConstants(): Map<String, Any> =
        mapOf("BODY_MODEL_RENDERING" to isBodyModelRenderable())

    /**
     * @return the name under which this module is exposed to JS.
     */
    override fun getName(): String {
        return "VbcDeviceCapabilities"
    }

}
