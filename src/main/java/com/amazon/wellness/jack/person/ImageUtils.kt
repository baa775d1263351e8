/*
 * Prepares camera frames for the pose model and for display. cropBitmap center-crops a bitmap to
 * the model's height-to-width ratio, and resizeBitmap then scales it to the exact input size.
 * Cropping first means the scaling does not distort the aspect ratio. Separately, a YUV_420_888
 * camera Image is repacked into tightly packed NV21 bytes and compressed to JPEG.
 */
package com.amazon.wellness.jack.person

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import kotlin.math.abs

class ImageUtils {
    companion object {
        /**
         * Crops camera output image to the same aspect ratio as model input image.
         */
        fun cropBitmap(bitmap: Bitmap, model_height : Int, model_width : Int): Bitmap {
            var croppedBitmap = bitmap

            // Get the dimension of the original bitmap
            val originalWidth: Int = croppedBitmap.width
            val originalHeight: Int = croppedBitmap.height

            val originalRatio = originalHeight.toFloat() / originalWidth

            val targetRatio = model_height.toFloat() / model_width

            // Within a tolerance of 1e-5 the same bitmap instance is returned uncropped.
            if (abs(targetRatio - originalRatio) < 0.00001){
                // no need to crop if these two ratios are equal
            }
            else if(targetRatio < originalRatio){
                // The image is taller than the target, so it keeps the full width and cuts equal
                // bands off the top and bottom.
                val desiredHeight = targetRatio * originalWidth
                val yOffset = (originalHeight - desiredHeight) / 2f
                croppedBitmap = Bitmap.createBitmap(
                    croppedBitmap,
                    0,
                    yOffset.toInt(),
                    croppedBitmap.width,
                    desiredHeight.toInt()
                )
            }
            else{
                // The image is wider than the target. For example, 640×480 against a model 256
                // high and 192 wide gives a target ratio of 1.333 over 0.75, desiredWidth
                // 480/1.333 = 360 and xOffset (640−360)/2 = 140.
                val desiredWidth = originalHeight / targetRatio
                val xOffset = (croppedBitmap.width - desiredWidth) / 2f
                croppedBitmap = Bitmap.createBitmap(
                    croppedBitmap,
                    xOffset.toInt(),
                    0, desiredWidth.toInt(),
                    croppedBitmap.height
                )
            }

            return croppedBitmap
        }

        /**
         * Resize cropped bitmap to model input size.
         */
        fun resizeBitmap(bitmap: Bitmap, model_height : Int, model_width : Int): Bitmap {
            var modelInputBitmap = bitmap
            // Filtering is on for smoother scaling. The arguments go width then height, the
            // opposite order to this method's parameters.
            modelInputBitmap = Bitmap.createScaledBitmap(
                modelInputBitmap,
                model_width,
                model_height,
                true
            )
            return modelInputBitmap
        }

        /**
         * Converts image to jpeg View bitmap by converting YUV to NV21
         */
        fun image_YUV_420_888_ToByteArray(image: Image): ByteArray {
            // Returns JPEG-encoded bytes, not a Bitmap.
            return NV21toJPEG(YUV_420_888toNV21(image), image.width, image.height)
        }

        private fun YUV_420_888toNV21(image: Image): ByteArray {
            val yBuffer: ByteBuffer = image.planes[0].buffer
            val uBuffer: ByteBuffer = image.planes[1].buffer
            val vBuffer: ByteBuffer = image.planes[2].buffer
            // Copied by each plane's row and pixel stride, so row padding and planar or
            // interleaved chroma all give Y followed by interleaved V and U, as NV21 expects.
            val width = image.width
            val height = image.height
            val chromaWidth = (width + 1) / 2
            val chromaHeight = (height + 1) / 2
            // Holds the full Y plane, then one V,U pair per 2×2 block, with odd sizes rounded up.
            // A 640×480 frame needs 307,200 + 153,600 = 460,800 bytes.
            val nv21 = ByteArray(width * height + 2 * chromaWidth * chromaHeight)
            val yRowStride = image.planes[0].rowStride
            val yPixelStride = image.planes[0].pixelStride
            val uRowStride = image.planes[1].rowStride
            val uPixelStride = image.planes[1].pixelStride
            val vRowStride = image.planes[2].rowStride
            val vPixelStride = image.planes[2].pixelStride
            var pos = 0
            for (row in 0 until height) {
                for (col in 0 until width) {
                    // Absolute gets offset from each buffer's current position leave the plane
                    // buffers' positions unchanged.
                    nv21[pos++] = yBuffer.get(yBuffer.position() + row * yRowStride + col * yPixelStride)
                }
            }
            for (row in 0 until chromaHeight) {
                for (col in 0 until chromaWidth) {
                    // V comes before U in each pair, which is the NV21 order.
                    nv21[pos++] = vBuffer.get(vBuffer.position() + row * vRowStride + col * vPixelStride)
                    nv21[pos++] = uBuffer.get(uBuffer.position() + row * uRowStride + col * uPixelStride)
                }
            }
            return nv21
        }

        private fun NV21toJPEG(nv21: ByteArray, width: Int, height: Int): ByteArray {
            val out = ByteArrayOutputStream()
            // Null strides let YuvImage use its default NV21 row strides, which match the tight
            // packing built by YUV_420_888toNV21.
            val yuv = YuvImage(nv21, ImageFormat.NV21, width, height, null)
            // Compresses the whole frame at quality 100.
            yuv.compressToJpeg(Rect(0, 0, width, height), 100, out)
            return out.toByteArray()
        }
    }
}
