/*
 * Wraps exactly 300 shape coefficients and uploads them as a one-row float RenderScript allocation
 * for the joint regression.
 */
package com.amazon.axle.vbc.bodymodel.model

import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Type

class Betas(val values: List<Float>) {

    init {
        require(values.size == 300)
    }

    /**
     * length must not exceed 300, because that many floats are copied from values into the row.
     */
    fun toAllocationVector(
        renderScript: RenderScript,
        length: Int = values.size
    ): Allocation {
        val allocation = Allocation.createTyped(
            renderScript,
            Type.createXY(renderScript, Element.F32(renderScript), length, 1)
        )
        allocation.copy2DRangeFrom(0, 0, length, 1, values.toFloatArray())
        return allocation
    }
}
