/*
 * Wraps a material that has two textures built from bitmaps: a base color bound as "texture" and a
 * normal map bound as "normal". Replacing the color goes through TidyMaterial.setTexture.
 * setNormal rewrites the existing normal texture in place. cleanup frees the shared parts first
 * and then the normal texture.
 */
package com.amazon.axle.vbc.bodymodel.filament

import android.content.res.AssetManager
import android.graphics.Bitmap

import com.google.android.filament.Engine
import com.google.android.filament.Material
import com.google.android.filament.TextureSampler
import com.google.android.filament.android.TextureHelper

class NormalMapMaterial(assets: AssetManager, engine: Engine, sliderTexture: Bitmap, normalMap: Bitmap) : TidyMaterial {
    override val material: Material = loadMaterial(assets, engine, MaterialTypes.NORMAL)
    override var color = loadBaseColorTexture(engine, sliderTexture)
    override val colorParameterName = "texture"
    private val normal =
        loadNormalTexture(engine, normalMap)

    /**
     * Binds both textures on the material's default instance with a default sampler.
     */
    init {
        val sampler =
            TextureSampler()
        material.defaultInstance.setParameter(colorParameterName, color, sampler)
        material.defaultInstance.setParameter("normal", normal, sampler)
    }

    override fun setTexture(engine: Engine, bitmap: Bitmap) {
        super.setTexture(engine, bitmap)
    }

    fun setNormal(engine: Engine, bitmap: Bitmap) {
        TextureHelper.setBitmap(engine, normal, 0, bitmap)
        normal.generateMipmaps(engine)
    }

    override fun cleanup(engine: Engine) {
        super<TidyMaterial>.cleanup(engine)
        engine.destroyTexture(normal)
    }
}
