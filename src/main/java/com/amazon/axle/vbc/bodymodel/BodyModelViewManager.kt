/*
 * Shared base for the body-model view managers. It creates BodyModelSceneView instances and copies
 * React props onto their fields, which the view reads when it is attached. It also exports the two
 * bubbling events the view emits, and destroys the shared BodyModelScene when the React host is
 * destroyed.
 */
package com.amazon.axle.vbc.bodymodel

import com.amazon.axle.vbc.bodymodel.model.Gender
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * The application context is kept for its assets, which locate the shared scene instance.
 */
abstract class BodyModelViewManager(private val reactContext: ReactApplicationContext) :
    SimpleViewManager<BodyModelSceneView>(), LifecycleEventListener {
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    // React Native View Manager Props and Events

    override fun createViewInstance(context: ThemedReactContext): BodyModelSceneView {
        // Every subclass of this manager creates the same view class.
        return BodyModelSceneView(context)
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    // React Native View Manager Property Setter Callbacks

    @ReactProp(name = "verticesUrl")
    fun setVerticesUrl(bodyModelSceneView: BodyModelSceneView, verticesUrl: String) {
        // Props are only stored here; they take effect when the view is next attached.
        bodyModelSceneView.verticesUrl = verticesUrl
    }

    @ReactProp(name = "textureMapUrl")
    fun setTextureMapUrl(bodyModelSceneView: BodyModelSceneView, textureMapUrl: String) {
        bodyModelSceneView.textureMapUrl = textureMapUrl
    }

    @ReactProp(name = "gender")
    fun setGender(bodyModelSceneView: BodyModelSceneView, gender: String) {
        // Only the exact strings "Male" and "Female" are accepted; any other value, such as
        // "male", throws a RuntimeException.
        when (gender) {
            "Male" -> bodyModelSceneView.gender = Gender.MALE
            "Female" -> bodyModelSceneView.gender = Gender.FEMALE
            else -> throw RuntimeException("Gender $gender of unknown type")
        }
    }

    @ReactProp(name = "useGenericTexture")
    fun setUseGenericTexture(bodyModelSceneView: BodyModelSceneView, useGenericTexture: Boolean) {
        bodyModelSceneView.useGenericTexture = useGenericTexture
    }

    /**
     * Each event name maps to its bubbled handler name, and these names must match the ones
     * BodyModelSceneView passes to receiveEvent.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): MutableMap<String, Any> {
        return MapBuilder.builder<String, Any>()
            .put("onBodyModelRendered",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onBodyModelRendered")))
            .put("onBodyModelError",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onBodyModelError")))
            .build()
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    // Filament BodyModelScene Lifecycle Management

    override fun onHostDestroy() {
        // Destroys the one shared scene, which every view of every manager obtains through
        // getInstance.
        BodyModelScene.getInstance(reactContext.assets)?.destroy()
    }

    /**
     * Pausing and resuming the host leave rendering untouched.
     */
    override fun onHostPause() {}

    override fun onHostResume() {}
}
