package com.amazon.axle.vbc.bodymodel.slider

import android.content.Context
import android.net.Uri
import android.renderscript.RenderScript

import com.amazon.axle.vbc.bodymodel.MeshLoader
import com.amazon.axle.vbc.bodymodel.MeshTopology
import com.amazon.axle.vbc.bodymodel.model.Betas
import com.amazon.axle.vbc.bodymodel.model.Gender
import com.amazon.axle.vbc.bodymodel.model.Vector
import com.amazon.axle.vbc.bodymodel.model.calculateMeasurements
import com.amazon.axle.vbc.bodymodel.tflite.BetaPredictorModel

import java.io.FileInputStream
import java.io.InputStream
import kotlin.math.abs

/**
 * SliderVertexCalculator converts a [Betas] to a list of [Vector]s with a pre-loaded body fat percentage.
 *
 * While similar, [SliderVertexCalculator] avoids calling [MeshLoader.loadCoordinates] and [BetaTransformer.betasToVertices]
 * each time [verticesAtBodyFatPercent] is being called as convenience for real-time rendering.
 */
class SliderVertexCalculator(
        gender: Gender,
        originalBodyFatPercent: Float,
        betas: Betas,
        weightKg: Float,
        heightCm: Float,
        meshVertices: Uri?,
        bodyFatPercentRange: ClosedRange<Float>,
        private val jointVerticesAbsolutePath: String,
        private val sm42TrisBasisVAbsolutePath: String,
        context: Context
) {
    private val gender: Gender
    val originalBodyFatPercent: Float
    val bodyFatPercentRange: ClosedRange<Float>

    // Up to the start of this distance from originalBodyFatPercent the mesh avatar is used as is,
    // between start and end it is blended with the image fitting avatar
    private val baseBodyTransitionRange = 5f..10f

    /**
     * Assigned only when meshVertices is non-null; otherwise verticesAtBodyFatPercent throws on
     * first access.
     */
    lateinit var meshAvatar: List<Vector>
    private val imageFittingAvatar: List<Vector>
    private val vertexDifferenceLow: List<Vector>
    private val vertexDifferenceHigh: List<Vector>


    init {
        this.gender = gender
        this.originalBodyFatPercent = originalBodyFatPercent
        this.bodyFatPercentRange = bodyFatPercentRange

        if ( meshVertices != null ) {
            FileInputStream(meshVertices.path).use {
                meshAvatar = loadMeshAvatar(it)
            }
        }
        val betaTransformer = BetaTransformer(context, gender, sm42TrisBasisVAbsolutePath)
        imageFittingAvatar = betasToVertices(betaTransformer, betas)

        // Convert Original and predict body fat percentages between low and high and calculate the
        // offsets
        val betaPredictor = BetaPredictorModel(context.assets, gender)
        // A RenderScript context is created on every construction and is not destroyed here.
        val rs = RenderScript.create(context)
        val bodyMeasurements = calculateMeasurements(betas, rs, jointVerticesAbsolutePath)
        val sliderModel = SliderModel(bodyMeasurements, betaPredictor, weightKg, this.originalBodyFatPercent, heightCm)
        val vertexSmoother = VertexSmoother(context.assets)
        // The original is re-predicted rather than taken from betas so that the low and high
        // offsets are measured against output of the same predictor and smoothing.
        val originalVertices = vertexSmoother.smoothBodyVertices(betasToVertices(betaTransformer, sliderModel.predictBetas(this.originalBodyFatPercent)))
        val lowVertices = vertexSmoother.smoothBodyVertices(betasToVertices(betaTransformer, sliderModel.predictBetas(this.bodyFatPercentRange.start)))
        val highVertices = vertexSmoother.smoothBodyVertices(betasToVertices(betaTransformer, sliderModel.predictBetas(this.bodyFatPercentRange.endInclusive)))

        // Offsets are low minus original and high minus original, added back later scaled by
        // calculateScalar.
        vertexDifferenceLow = mergeVertices(lowVertices, originalVertices, 1f, -1f)
        vertexDifferenceHigh = mergeVertices(highVertices, originalVertices, 1f, -1f)
    }

    fun verticesAtBodyFatPercent(bodyFat: Float) : List<Vector> {
        val bodyWithMeshDetails = determineBaseBody(bodyFat, imageFittingAvatar, meshAvatar)
        val withLeanMassCompensation =
                if (bodyFat - originalBodyFatPercent == 0f) {
                    bodyWithMeshDetails
                } else if (bodyFat - originalBodyFatPercent > 0) {
                    mergeVertices(bodyWithMeshDetails, vertexDifferenceHigh, 1f, calculateScalar(bodyFat))
                } else {
                    mergeVertices(bodyWithMeshDetails, vertexDifferenceLow, 1f, calculateScalar(bodyFat))
                }
        return translateBodyToPivotPoint(withLeanMassCompensation)
    }

    /**
     * Calculate body scalar based on original and target body fat percentages
     */
    private fun calculateScalar(bodyFatPercent: Float): Float {
        return if (bodyFatPercent < originalBodyFatPercent) {
            // Fraction of the way from the original down to the range start, e.g. original 25,
            // start 15, target 20 gives 0.5; male offsets are reduced to 85%.
            val scalar = (originalBodyFatPercent - bodyFatPercent) / (originalBodyFatPercent - bodyFatPercentRange.start)
            if(gender == Gender.MALE) {
                scalar * 0.85f
            } else {
                scalar
            }
        } else if (bodyFatPercent > originalBodyFatPercent) {
            // Both terms are negative, so the scalar is positive, e.g. original 25, end 35, target
            // 30 gives 0.5; male offsets are reduced to 80%.
            val scalar = (originalBodyFatPercent - bodyFatPercent) / (originalBodyFatPercent - bodyFatPercentRange.endInclusive)
            if(gender == Gender.MALE) {
                scalar * 0.8f
            } else {
                scalar
            }
        } else {
            0.0f
        }
    }

    /*
      Note: Calculates the base body used for slider.
     */
    private fun determineBaseBody(bodyFatPercent: Float, imageFittingAvatar: List<Vector>, meshAvatar: List<Vector>) : List<Vector> {
        val bodyFatDelta = abs(bodyFatPercent - originalBodyFatPercent)

        // Within 5 points the mesh avatar is used, beyond 10 the image fitting avatar; at a delta
        // of 7.5 each contributes half.
        return if ( bodyFatDelta <= baseBodyTransitionRange.start ) {
            meshAvatar
        } else if ( bodyFatDelta >= baseBodyTransitionRange.endInclusive ) {
            imageFittingAvatar
        } else {
            val index =  (bodyFatDelta - baseBodyTransitionRange.start) / (baseBodyTransitionRange.endInclusive - baseBodyTransitionRange.start)
            mergeVertices(meshAvatar, imageFittingAvatar, 1-index, index)
        }
    }

    private fun betasToVertices(betaTransformer: BetaTransformer, betas: Betas): List<Vector> {
        val femaleBeta = betaTransformer.betasToVertices(betas)
        return MeshTopology.canonize(femaleBeta)
    }

    // Weighted pairwise merge
    private fun mergeVertices(lhs: List<Vector>, rhs: List<Vector>, lhsScale: Float, rhsScale: Float): List<Vector> {
        // zip truncates to the shorter list, so both inputs must share vertex count and canonical
        // order.
        return lhs.zip(rhs).map { (lhsVertex, rhsVertex) ->
            (lhsVertex * lhsScale) + (rhsVertex * rhsScale)
        }
    }

    /**
     * Loads mesh coordinates from the given stream
     */
    private fun loadMeshAvatar(meshAvatar: InputStream): List<Vector> {
        val verticiesPtVector = MeshLoader.loadCoordinates(meshAvatar)
        return MeshTopology.canonize(verticiesPtVector)
    }

    /**
     * Translates the body space and pivot the model around the point that the camera should look at the model from the front
     */
    private fun translateBodyToPivotPoint(body: List<Vector>): List<Vector> {
        // Only z is recentred so the body's z extent is symmetric around 0; x and y are left as
        // is.
        val min = Vector.minimumCoordinates(body)
        val max = Vector.maximumCoordinates(body)
        val calculatedPivot = Vector(
                x = 0f,
                y = 0f,
                z = 0f - (max.z + min.z) / 2.0f
        )

        return body.map { it + calculatedPivot }
    }
}
