/*
 * Exposes BodyModelSliderView to React Native under the name BodyModelSliderView. Each ReactProp
 * setter copies one JavaScript prop onto the view, converting gender strings and beta arrays on
 * the way. JavaScript sends playRotationHint by name, getCommandsMap turns the name into a numeric
 * id, and receiveCommand dispatches on that id. The view can report back through the bubbling
 * events onSliderRendered and onSliderError.
 */
package com.amazon.axle.vbc.bodymodel.slider

import com.amazon.axle.vbc.bodymodel.model.Betas
import com.amazon.axle.vbc.bodymodel.model.Gender
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class BodyModelSliderViewManager(
    @Suppress("UNUSED_PARAMETER") reactContext: ReactApplicationContext
) : SimpleViewManager<BodyModelSliderView>() {
    override fun getName(): String {
        return "BodyModelSliderView"
    }

    override fun createViewInstance(context: ThemedReactContext): BodyModelSliderView {
        return BodyModelSliderView(context)
    }

    @ReactProp(name = "enableExperimentalFeatures")
    fun setEnableExperimentalFeatures(
        bodyModelSliderView: BodyModelSliderView,
        enableExperimentalFeatures: Boolean
    ) {
        AxleLog.info(
            "BodyModelSliderViewManager",
            "setEnableExperimentalFeatures = $enableExperimentalFeatures"
        )
        bodyModelSliderView.enableExperimentalFeatures = enableExperimentalFeatures
        // Unlike the other props, this one also sets a flag on CircumferenceMeshLoader itself, not
        // only on this view instance.
        CircumferenceMeshLoader.setEnableExperimentalFeatures(enableExperimentalFeatures)
    }

    @ReactProp(name = "verticesUrl")
    fun setVerticesUrl(bodyModelSliderView: BodyModelSliderView, verticesUrl: String) {
        bodyModelSliderView.verticesUrl = verticesUrl
    }

    @ReactProp(name = "textureMapUrl")
    fun setTextureMapUrl(
        bodyModelSliderView: BodyModelSliderView,
        textureMapUrl: String
    ) {
        bodyModelSliderView.textureMapUrl = textureMapUrl
    }

    @ReactProp(name = "gender")
    fun setGender(bodyModelSliderView: BodyModelSliderView, gender: String) {
        // Only the exact lowercase string male gives MALE; any other value, such as Male or an
        // empty string, gives FEMALE.
        val gender = if (gender == "male") Gender.MALE else Gender.FEMALE
        bodyModelSliderView.gender = gender
    }

    @ReactProp(name = "currentVbf")
    fun setBodyFat(bodyModelSliderView: BodyModelSliderView, currentVbf: Float) {
        bodyModelSliderView.bodyFat = currentVbf
    }

    @ReactProp(name = "lowerBoundVbf")
    fun setLowerBoundVbf(bodyModelSliderView: BodyModelSliderView, lowerBoundVbf: Float) {
        bodyModelSliderView.lowerBoundVbf = lowerBoundVbf
    }

    @ReactProp(name = "upperBoundVbf")
    fun setUpperBoundVbf(bodyModelSliderView: BodyModelSliderView, upperBoundVbf: Float) {
        bodyModelSliderView.upperBoundVbf = upperBoundVbf
    }

    @ReactProp(name = "weightInKg")
    fun setWeightInKg(bodyModelSliderView: BodyModelSliderView, weightInKg: Float) {
        bodyModelSliderView.weightInKg = weightInKg
    }

    @ReactProp(name = "heightInCm")
    fun setHeightInCm(bodyModelSliderView: BodyModelSliderView, heightInCm: Float) {
        bodyModelSliderView.heightInCm = heightInCm
    }

    @Suppress("UNCHECKED_CAST")
    @ReactProp(name = "betas")
    fun setBetas(bodyModelSliderView: BodyModelSliderView, betas: ReadableArray) {
        // The unchecked cast assumes every element is a Double, and each element is narrowed to
        // Float, so [0.5, 2.0] becomes Betas of 0.5f and 2.0f.
        bodyModelSliderView.betas =
            Betas(
                (betas.toArrayList() as List<Double>).map { it.toFloat() }
            )
    }

    @ReactProp(name = "jointMatricesAbsolutePath")
    fun setJointMatricesAbsolutePath(
            bodyModelSliderView: BodyModelSliderView,
            jointMatricesAbsolutePath: String
    ) {
        bodyModelSliderView.jointMatricesAbsolutePath = jointMatricesAbsolutePath
    }

    @ReactProp(name = "sm42TrisBasisVAbsolutePath")
    fun setSm42TrisBasisVAbsolutePath(
        bodyModelSliderView: BodyModelSliderView,
        sm42TrisBasisVAbsolutePath: String
    ) {
        bodyModelSliderView.sm42TrisBasisVAbsolutePath = sm42TrisBasisVAbsolutePath
    }

    /**
     * Both getCommandsMap and receiveCommand use this id, so the id JavaScript sends is the one
     * matched below.
     */
    val PLAY_ROTATION_HINT_COMMAND_ID: Int = 0

    override fun getCommandsMap(): MutableMap<String, Int> {
        return mutableMapOf(Pair("playRotationHint", PLAY_ROTATION_HINT_COMMAND_ID))
    }

    /**
     * Handles React Native -> View commands. Specific command IDs are defined in
     * [BodyModelSliderViewManager.getCommandsMap].
     */
    override fun receiveCommand(
        view: BodyModelSliderView,
        commandId: Int,
        args: ReadableArray?
    ) {
        super.receiveCommand(view, commandId, args)

        // Any exception, including one for an unknown id, is logged here and not rethrown to
        // React; for example, id 3 logs Unsupported command 3 received by
        // BodyModelSliderViewManager.
        try {
            when (commandId) {
                PLAY_ROTATION_HINT_COMMAND_ID -> {
                    view.playRotationHint()
                }
                else -> throw IllegalArgumentException(
                    "Unsupported command $commandId received by ${this::class.java.simpleName}.",
                )
            }
        } catch (e: Exception) {
            AxleLog.error("BodyModelSliderViewManager", "Failed to process command from React", e)
        }
    }

    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> {
        // Each event maps its bubbled registration name to the same string, so the JavaScript
        // props are named onSliderRendered and onSliderError.
        return MapBuilder.builder<String, Any>()
            .put(
                "onSliderRendered",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onSliderRendered"))
            )
            .put(
                "onSliderError",
                MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onSliderError"))
            )
            .build()
    }
}
