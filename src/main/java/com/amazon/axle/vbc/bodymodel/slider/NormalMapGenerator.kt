/*
 * Loads three decrypted normal-map bitmaps for the gender once, at construction, then maps a
 * body-fat percentage to one of them or to a blend of two neighbours. The flat bands return the
 * cached bitmap itself, and the two transition bands weight their neighbours linearly. A blend
 * draws the first map with scaled alpha onto a new ARGB_8888 bitmap, then adds the second over it.
 */
package com.amazon.axle.vbc.bodymodel.slider

import android.annotation.TargetApi
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build

import com.amazon.axle.vbc.bodymodel.BodyModelKeys
import com.amazon.axle.vbc.bodymodel.model.Gender
import com.amazon.axle.vbc.util.decryptImage

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class NormalMapGenerator(gender: Gender, assets: AssetManager) {

    private val lowBodyFatBitMap: Bitmap = assets.decryptImage("bodymodel/normals_low_$gender.png.enc", BodyModelKeys.encryptionKeys)
    private val mediumBodyFatBitMap: Bitmap = assets.decryptImage("bodymodel/normals_medium_$gender.png.enc", BodyModelKeys.encryptionKeys)
    private val highBodyFatBitMap: Bitmap = assets.decryptImage("bodymodel/normals_high_$gender.png.enc", BodyModelKeys.encryptionKeys)

    /**
     * The low transition starts at 6 for male and 14 otherwise; the bands share endpoints, so the
     * first matching branch below wins.
     */
    private val lowToMediumBodyFatRange = (if (gender == Gender.MALE) 6f else 14f)..20f
    private val mediumBodyFatRange = 20f..28f
    private val mediumToHighBodyFatRange = 28f..40f
    private val highBodyFatRange = 40f..100f

    fun generateNormalMap(bodyFat: Float): Bitmap =
        when {
            bodyFat < lowToMediumBodyFatRange.start -> lowBodyFatBitMap
            bodyFat in lowToMediumBodyFatRange -> {
                // Weight of the lower map, falling from 1 at the band start to 0 at its end; male
                // at 13 gives (20-13)/(20-6)=0.5.
                val scalar = (lowToMediumBodyFatRange.endInclusive - bodyFat) / (lowToMediumBodyFatRange.endInclusive - lowToMediumBodyFatRange.start)
                blendBitMaps(lowBodyFatBitMap, mediumBodyFatBitMap, scalar, 1 - scalar)
            }
            bodyFat in mediumBodyFatRange -> mediumBodyFatBitMap
            bodyFat in mediumToHighBodyFatRange -> {
                val scalar = (mediumToHighBodyFatRange.endInclusive - bodyFat) / (mediumToHighBodyFatRange.endInclusive - mediumToHighBodyFatRange.start)
                blendBitMaps(mediumBodyFatBitMap, highBodyFatBitMap, scalar, 1 - scalar)
            }
            // Any value above 100, or NaN, matches no branch and throws.
            bodyFat in highBodyFatRange -> highBodyFatBitMap
            else -> throw IllegalArgumentException("BodyFat out of range $bodyFat. Configured maximum body fat is ${highBodyFatRange.endInclusive}")
        }

    private fun blendBitMaps(left: Bitmap, right: Bitmap, lScale: Float, rScale: Float): Bitmap {
        // Output takes the first bitmap's size; both are drawn unscaled at the origin.
        val output = Bitmap.createBitmap(left.width, left.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        paint.colorFilter = alphaFilter(lScale)
        canvas.drawBitmap(left, 0f, 0f, paint)
        paint.colorFilter = alphaFilter(rScale)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.ADD)
        canvas.drawBitmap(right, 0f, 0f, paint)

        return output
    }

    private fun alphaFilter(alphaScale: Float): ColorMatrixColorFilter {
        val cm = ColorMatrix()
        // Scales only the alpha channel; red, green and blue pass through unchanged.
        cm.setScale(1f, 1f, 1f, alphaScale)
        val f = ColorMatrixColorFilter(cm)
        return f
    }
}
