package com.amazon.axle.vbc.bodymodel.slider

import android.app.ActivityManager
import android.content.Context
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBLAS
import android.renderscript.Type

import com.amazon.axle.vbc.bodymodel.model.Betas
import com.amazon.axle.vbc.bodymodel.model.Gender
import com.amazon.axle.vbc.bodymodel.model.Vector

import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.NoSuchPaddingException

/**
 * BetaTransformer loads the encrypted tris basis into memory as a (50 x 20670) matrix
 * and the gender-specific bias as a (20670) vector.
 *
 * It also provides a convenience method for calculating vertices from a set of betas.
 */
class BetaTransformer @Throws(
    NotEnoughMemoryException::class,
    IOException::class,
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    BadPaddingException::class,
    NoSuchPaddingException::class
) constructor(
    context: Context,
    gender: Gender,
    sm42TrisBasisVAbsolutePath: String
) {
    /**
     * RenderScript context that owns the basis allocation and every allocation made in
     * betasToVertices; both must come from the same context.
     */
    private val renderScript: RenderScript
    private val basis: Allocation
    private val bias: FloatArray

    init {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        // Fails fast before allocating the roughly four megabytes of basis floats when the system
        // already reports low memory.
        if (info.lowMemory) {
            throw NotEnoughMemoryException("Memory too low to initialize BetaTransformer")
        }
        renderScript = RenderScript.create(context)
        // The basis is read from a file path, while the bias comes from the APK assets chosen by
        // gender.
        basis = readBasis(renderScript, sm42TrisBasisVAbsolutePath)
        bias = readBias(context.assets, gender)
    }

    fun betasToVertices(betas: Betas): List<Vector> {
        val element = Element.F32(renderScript)
        // Starts from the bias so that SGEMM computes basis * betas + bias in place.
        val allocation = Allocation.createTyped(renderScript, Type.createXY(renderScript, element, 1, 20670))
        allocation.copy2DRangeFrom(0, 0, 1, 20670, bias)
        // With beta 1.0 the output is added to, not overwritten, so the allocation must hold the
        // bias before this call.
        ScriptIntrinsicBLAS.create(renderScript).SGEMM(
            ScriptIntrinsicBLAS.NO_TRANSPOSE,
            ScriptIntrinsicBLAS.TRANSPOSE,
            1.0f,
            basis,
            betas.toAllocationVector(renderScript, 50),
            1.0f,
            allocation
        )
        // 20670 floats are 6890 vertices times three coordinates.
        val floats = FloatArray(20670)
        allocation.copy2DRangeTo(0, 0, 1, 20670, floats)
        // The result holds all x coordinates, then all y, then all z of the 6890 vertices.
        val vertices = ArrayList<Vector>()
        for (i in 0 until 6890) {
            // For vertex 5 the coordinates are floats[5], floats[6895] and floats[13785].
            vertices.add(Vector(floats[i], floats[i + 6890], floats[i + 13780]))
        }
        return vertices
    }
}
