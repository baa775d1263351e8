package com.amazon.wellness.aiwAlgorithms.algorithms.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning.MsraNet
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlin.math.abs

class ImageUtils {
    companion object {
        private const val SHOULD_FILTER_SOURCE_BITMAP = true
        private const val ROTATE_LEFT_90_DEGREES = -90f

        /**
         * Converts a [Bitmap] object to a [ByteBuffer] object.
         *
         * @param bitmap The input [Bitmap] object to be converted.
         * @param intValues An array of integers representing the pixel values of the [Bitmap] object.
         * @param imgData A [ByteBuffer] object to store the converted float values.
         *
         * @see [Bitmap]
         * @see [ByteBuffer]
         */
        fun convertBitmapToByteBuffer(
            bitmap: Bitmap, intValues: IntArray, imgData: ByteBuffer?
        ) {
            // A null buffer makes the call a no-op; intValues is left untouched.
            if (imgData == null) {
                return
            }

            (imgData as Buffer).rewind()
            bitmap.getPixels(
                intValues, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height
            )

            // Convert the image to floating point.
            var pixel = 0
            // The loop reads exactly 256 x 192 = 49152 pixels whatever the bitmap size, so the
            // bitmap and intValues must hold at least that many pixels and imgData needs 49152 * 3
            // * 4 = 589824 bytes.
            for (i in 0 until 256) {
                for (j in 0 until 192) {
                    val pixelValue = intValues[pixel++]
                    addPixelValue(pixelValue, imgData)
                }
            }
        }

        private fun addPixelValue(pixelValue: Int, imgData: ByteBuffer) {
            // Channels are written in the order bits 0-7, 8-15, 16-23 of the ARGB int, so for an
            // ARGB_8888 pixel this is blue, green, red; alpha is dropped. Each byte maps to 0..1,
            // e.g. 0xFF becomes 1.0 and 0x80 becomes about 0.502.
            imgData.putFloat((((pixelValue shr 0) and 0xFF) / 255f))
            imgData.putFloat((((pixelValue shr 8) and 0xFF) / 255f))
            imgData.putFloat((((pixelValue shr 16) and 0xFF) / 255f))
        }

        /**
         * Crops a given bitmap image so that its aspect ratio matches the given model
         * height and width.
         *
         * @param bitmap The original bitmap to crop.
         * @param model_height The model input height.
         * @param model_width The model input width.
         * @return The cropped bitmap, or the original one if the aspect ratio already matches.
         *
         * @see [Bitmap]
         * @see [Bitmap.createBitmap]
         */
        fun cropBitmap(
            bitmap: Bitmap,
            model_height: Int,
            model_width: Int
        ): Bitmap {
            val bitmapRatio = bitmap.height.toFloat() / bitmap.width
            val modelInputRatio = model_height.toFloat() / model_width
            var croppedBitmap = bitmap

            // The tolerance keeps float rounding from forcing a one-pixel crop when the ratios
            // already match.
            if (abs(modelInputRatio - bitmapRatio) < 1e-05) {
                return bitmap
            } else if (modelInputRatio < bitmapRatio) {
                // Need to crop on height
                val cropHeight = bitmap.height - (bitmap.width.toFloat() * modelInputRatio)
                croppedBitmap = Bitmap.createBitmap(bitmap,
                    0,
                    (cropHeight / 2).toInt(),
                    bitmap.width,
                    (bitmap.height - cropHeight).toInt()
                )
            } else {
                // Need to crop on width
                val cropWidth = bitmap.width - (bitmap.height.toFloat() / modelInputRatio)
                croppedBitmap = Bitmap.createBitmap(bitmap,
                    (cropWidth / 2).toInt(),
                    0,
                    (bitmap.width - cropWidth).toInt(),
                    bitmap.height)
            }

            return croppedBitmap
        }

        /**
         * Resizes the given [Bitmap] to the given height and width.
         *
         * @param bitmap the [Bitmap] to resize
         * @param model_height the desired height of the resized [Bitmap]
         * @param model_width the desired width of the resized [Bitmap]
         * @return the resized [Bitmap]
         *
         * @see [Bitmap]
         * @see [Bitmap.createScaledBitmap]
         */
        fun resizeBitmap(
            bitmap: Bitmap,
            model_height: Int,
            model_width: Int
        ): Bitmap {
            // Filtering smooths the result when scaling down. Note that the arguments are width
            // first, then height, which is the opposite order from this method's parameters.
            val scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                model_width,
                model_height,
                SHOULD_FILTER_SOURCE_BITMAP
            )
            return scaledBitmap

        }

        /**
         * Rotates a given portrait [Bitmap] by -90 degrees.
         *
         * @param portraitBitmap The portrait [Bitmap] to be rotated.
         * @return The rotated [Bitmap].
         *
         * @see [Bitmap].
         */
        fun rotatePortraitBitmap(portraitBitmap: Bitmap): Bitmap {
            // Return the bitmap unchanged if it's already horizontal
            if (portraitBitmap.width > portraitBitmap.height) {
                return portraitBitmap
            }
            val matrix = Matrix()
            matrix.postRotate(ROTATE_LEFT_90_DEGREES)
            val bitmapRotated = Bitmap.createBitmap(
                portraitBitmap, 0, 0,
                portraitBitmap.width,
                portraitBitmap.height, matrix, true
            )
            // Recycle the original bitmap
            portraitBitmap.recycle()
            // Return the rotated bitmap
            return bitmapRotated
        }

        /**
         * Draws the poses detected in a [Person] on a given [Bitmap].
         *
         * @param person The [Person] object containing the key points of the pose.
         * @param bitmap The [Bitmap] to draw the pose on.
         * @param mainColor The color to use for drawing the key points and the text.
         * @param drawText Indicates whether the text should be drawn on the bitmap.
         * @return The [Canvas] with the pose drawn on it.
         *
         * @see [Person]
         * @see [Bitmap]
         * @see [Canvas]
         */
        fun drawPoseOnBitmap(
            person: MsraNet.Person,
            bitmap: Bitmap,
            mainColor: Int,
            drawText: Boolean = true
        ): Canvas {
            val paint = Paint()
            paint.color = mainColor
            paint.textSize = 20f
            // Draw `person` on a canvas backed by `bitmap`.
            val screenWidth: Int
            val screenHeight: Int
            val outputBitmap = bitmap
            screenWidth = outputBitmap.width
            screenHeight = outputBitmap.height
            // The canvas draws straight into the given bitmap, so the caller's bitmap is modified
            // in place.
            val canvas = Canvas(bitmap)

            // Draw key points overlay on bitmap.
            var confidenceList: ArrayList<Pair<String, Float>> = arrayListOf()
            // Alternates between 1 and -1 to place labels below and above their points.
            var bodyPartNumber = 1
            for (keyPoint in person.keyPoints) {
                val bodyPartString = keyPoint.bodyPart.name
                val bodyPartStringCleaned = bodyPartString.replace("_", "")
                // This assumes every body part name still has at least two characters after the
                // underscores are removed; a shorter name throws.
                val bodyPartStringShort = bodyPartStringCleaned.substring(0, 2)
                val confidenceFloat = String.format("%.3f", keyPoint.maxConfidence)
                val confidenceText = "$bodyPartStringShort - $confidenceFloat"
                confidenceList.add(Pair(confidenceText, keyPoint.maxConfidence))
                val borderSize = 8f
                val position = PointF(
                    keyPoint.maxPoint.x * screenWidth,
                    keyPoint.maxPoint.y * screenHeight
                )
                // Draw key point position
                canvas.drawCircle(
                    position.x,
                    position.y,
                    borderSize,
                    paint
                )

                // Write key point text
                canvas.drawText(
                    bodyPartStringShort,
                    position.x + borderSize,
                    position.y + (8f * bodyPartNumber),
                    paint
                )
                
                bodyPartNumber *= -1
            }

            if (drawText) {
                val textPaint = Paint()
                textPaint.color = Color.BLACK
                textPaint.textSize = 20f
                var num = 0
                for ((key,value) in confidenceList) {
                    // Key points with confidence below 0.5 are listed in red.
                    textPaint.color = if (value < 0.5) {
                        Color.RED
                    }
                    else {
                        Color.BLACK
                    }

                    canvas.drawText(
                        key,
                        15f,
                        350f + (num * 18),
                        textPaint
                    )
                    num++
                }
            }

            return canvas
        }
    }
}
