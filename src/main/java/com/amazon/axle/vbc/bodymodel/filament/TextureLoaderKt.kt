/*
 * Turns a bitmap into a 2D texture of the same size, uploads it to level 0 and generates the rest
 * of the mipmap chain. The two public helpers differ only in the internal format they pick.
 */
@file:JvmName("TextureLoaderKt")

package com.amazon.axle.vbc.bodymodel.filament

import android.graphics.Bitmap

import com.google.android.filament.Engine
import com.google.android.filament.Texture
import com.google.android.filament.android.TextureHelper

fun loadBaseColorTexture(engine: Engine, bitmap: Bitmap) = generateTextureForBitmap(bitmap, TextureType.COLOR, engine)

fun loadNormalTexture(engine: Engine, bitmap: Bitmap) = generateTextureForBitmap(bitmap, TextureType.NORMAL, engine)

private fun generateTextureForBitmap(bitmap: Bitmap, type: TextureType, engine: Engine): Texture {
    // Asks for 0xff mip levels so that generateMipmaps below has a chain to fill from the level-0
    // upload.
    val texture = Texture.Builder()
        .width(bitmap.width)
        .height(bitmap.height)
        .sampler(Texture.Sampler.SAMPLER_2D)
        .format(internalFormat(type))
        .levels(0xff)
        .build(engine)
    TextureHelper.setBitmap(engine, texture, 0, bitmap)
    texture.generateMipmaps(engine)

    return texture
}

// Color maps are sRGB; normal and data maps are stored linearly
private fun internalFormat(type: TextureType) = when (type) {
    TextureType.COLOR -> Texture.InternalFormat.SRGB8_A8
    TextureType.NORMAL -> Texture.InternalFormat.RGBA8
    TextureType.DATA -> Texture.InternalFormat.RGBA8
}
