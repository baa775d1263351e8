/*
 * Maps a material type to its compiled asset, memory-maps that file and builds a Filament material
 * from all of its remaining bytes. The when covers every enum value, so adding a type requires
 * adding its path here.
 */
package com.amazon.axle.vbc.bodymodel.filament

import android.content.res.AssetManager
import com.amazon.axle.vbc.util.loadFileAsMappedByteBuffer
import com.google.android.filament.Engine
import com.google.android.filament.Material

//load a material from disk into an engine
fun loadMaterial(
    assets: AssetManager,
    engine: Engine,
    type: MaterialTypes
): Material {
    val filename = when (type) {
        MaterialTypes.COLOR -> "materials/lit.filamat"
        MaterialTypes.NORMAL -> "materials/normals.filamat"
    }
    val result = assets.loadFileAsMappedByteBuffer(filename)

    return Material.Builder()
        .payload(result.byteBuffer, result.byteBuffer.remaining())
        .build(engine)
}
