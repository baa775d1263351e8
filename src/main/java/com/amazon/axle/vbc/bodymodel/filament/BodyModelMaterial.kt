/*
 * Builds the lit color material and uploads the given bitmap as its texture, then binds that
 * texture with a default sampler to the default instance's "texture" parameter. Properties
 * initialize in declaration order, so material and color exist before init runs.
 */
package com.amazon.axle.vbc.bodymodel.filament

import android.content.res.AssetManager
import android.graphics.Bitmap
import com.google.android.filament.Engine
import com.google.android.filament.Material
import com.google.android.filament.Texture
import com.google.android.filament.TextureSampler

class BodyModelMaterial(assets: AssetManager, engine: Engine, bodyModelTexture: Bitmap) :
    TidyMaterial {
    override val material = loadMaterial(assets, engine, MaterialTypes.COLOR)
    override val colorParameterName = "texture"
    override var color = loadBaseColorTexture(engine, bodyModelTexture)

    init {
        val sampler = TextureSampler()
        material.defaultInstance.setParameter(colorParameterName, color, sampler)
    }
}
