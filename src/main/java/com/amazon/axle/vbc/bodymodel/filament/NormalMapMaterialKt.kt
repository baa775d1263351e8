/*
 * Builds a texture from a gender-specific drawable and recolors its skin areas to the skin tone
 * sampled from a body model texture. Both bitmaps are sampled at the same relative point to get a
 * reference color. Every layout pixel equal to the layout's reference color is replaced by the
 * body's color. The function returns the freshly decoded, modified layout bitmap and only reads
 * the body texture.
 */
@file:JvmName("NormalMapMaterialKt")

package com.amazon.axle.vbc.bodymodel.filament

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.annotation.ColorInt

import com.amazon.axle.vbc.R
import com.amazon.axle.vbc.bodymodel.model.Gender

fun loadGenericTextureMap(
    gender: Gender,
    bodyModelTextureMap: Bitmap,
    resources: Resources
): Bitmap {
    val options = BitmapFactory.Options()
    // setPixels below throws on an immutable bitmap, so the decode has to produce a mutable one.
    options.inMutable = true // Ensure the bitmap is mutable
    val textureLayoutBitmap = when (gender) {
        Gender.MALE -> BitmapFactory.decodeResource(resources, R.drawable.uniform_male, options)
        Gender.FEMALE -> BitmapFactory.decodeResource(resources, R.drawable.uniform_female, options)
    }

    val bodySkinToneColor = getSkinToneColor(bodyModelTextureMap)
    val textureLayoutSkinToneColor = getSkinToneColor(textureLayoutBitmap)

    val pixelCount = textureLayoutBitmap.height * textureLayoutBitmap.width

    val pixels = IntArray(pixelCount) // Array to store pixel colors

    textureLayoutBitmap.getPixels(
        pixels,
        0,
        textureLayoutBitmap.width,
        0,
        0,
        textureLayoutBitmap.width,
        textureLayoutBitmap.height
    )

    for (i in 0 until pixelCount) {
        val pixel = pixels[i]
        // Only exact ARGB matches are swapped; a pixel that differs from the reference by even one
        // step keeps its color.
        if (pixel == textureLayoutSkinToneColor) {
            pixels[i] = bodySkinToneColor
        }
    }

    // Set the modified pixels back to the bitmap

    textureLayoutBitmap.setPixels(
        pixels,
        0,
        textureLayoutBitmap.width,
        0,
        0,
        textureLayoutBitmap.width,
        textureLayoutBitmap.height
    )

    return textureLayoutBitmap
}

@ColorInt
private fun getSkinToneColor(textureMap: Bitmap): Int {
    // Samples at width and height divided by 5.12, truncated to ints: for a 1024 by 1024 bitmap
    // that is pixel (200, 200).
    val horizontalPosition: Float = textureMap.width / 5.12f
    val verticalPosition: Float = textureMap.height / 5.12f
    return textureMap.getPixel(horizontalPosition.toInt(), verticalPosition.toInt())
}
