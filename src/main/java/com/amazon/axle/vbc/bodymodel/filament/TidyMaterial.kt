/*
 * Shared teardown and color-texture replacement for materials that own one color texture, bound on
 * their default instance under colorParameterName.
 */
package com.amazon.axle.vbc.bodymodel.filament

import android.graphics.Bitmap

import com.google.android.filament.Engine
import com.google.android.filament.Material
import com.google.android.filament.Texture
import com.google.android.filament.TextureSampler
import com.google.android.filament.android.TextureHelper

interface TidyMaterial {
    val material: Material
    var color: Texture
    val colorParameterName: String

    fun cleanup(engine: Engine) {
        engine.destroyMaterialInstance(material.defaultInstance)
        engine.destroyMaterial(material)
        engine.destroyTexture(color)
    }

    fun setTexture(engine: Engine, bitmap: Bitmap) {
        // A bitmap of a different size needs a new texture. For a 512 by 512 texture and a 1024 by
        // 1024 bitmap, a new texture is built and bound before the old one is destroyed, so the
        // instance never refers to a freed texture. A bitmap of the same size is written into
        // level 0, and the mipmaps are rebuilt.
        if (color.getHeight(0) != bitmap.height || color.getWidth(0) != bitmap.width) {
            val newColor =
                loadBaseColorTexture(
                    engine,
                    bitmap,
                )
            val sampler =
                TextureSampler()
            material.defaultInstance.setParameter(colorParameterName, newColor, sampler)
            engine.destroyTexture(color)
            color = newColor
        } else {
            TextureHelper.setBitmap(engine, color, 0, bitmap)
            color.generateMipmaps(engine)
        }
    }
}
