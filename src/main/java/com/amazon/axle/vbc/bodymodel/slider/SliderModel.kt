package com.amazon.axle.vbc.bodymodel.slider

import com.amazon.axle.vbc.bodymodel.data.BodyMeasurements
import com.amazon.axle.vbc.bodymodel.model.Betas
import com.amazon.axle.vbc.bodymodel.tflite.BetaPredictorModel

/**
 * SliderModel will take the initial [BodyMeasurements], [BetaPredictorModel] to predict [Betas]
 * at different body fat values
 */
class SliderModel(
        private val bodyMeasurements: BodyMeasurements,
        private val betaPredictor: BetaPredictorModel,
        private val weightKg: Float,
        private val bodyFatPercent: Float,
        private val heightCm: Float) {

    /**
     * Height and measurements stay fixed; only weight and body fat change.
     */
    fun predictBetas(newBodyFat: Float): Betas {
        val newWeight = calculateNewWeight(newBodyFat)
        return betaPredictor.runInference(newWeight, heightCm, newBodyFat, bodyMeasurements)
    }

    // Keeps the lean mass constant while the body fat percentage changes
    private fun calculateNewWeight(newBodyFatPercent: Float): Float {
        // E.g. 80 kg at 25% has 60 kg lean mass, so at 20% the weight is 60 / 0.8 = 75 kg;
        // newBodyFatPercent of 100 divides by zero.
        return ((100 - bodyFatPercent) * weightKg) / (100 - newBodyFatPercent)
    }
}
