/*
 * Computes body lengths from shape coefficients. calculateMeasurements decrypts and parses the
 * joint data through loadJointInformation and passes it with the betas to calculateJointVertices.
 * That function runs a RenderScript BLAS matrix-vector product to place 24 joints. The lengths are
 * then straight-line distances between fixed joint pairs.
 */
package com.amazon.axle.vbc.bodymodel.model

import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBLAS
import android.renderscript.Type

import com.amazon.axle.vbc.bodymodel.BodyModelKeys
import com.amazon.axle.vbc.bodymodel.data.BodyMeasurements
import com.amazon.axle.vbc.bodymodel.data.JointInformation
import com.amazon.axle.vbc.util.AES256
import com.amazon.wellness.platform.logging.AxleLog
import com.google.gson.Gson

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

private const val TAG = "VBC_BODY_MEASUREMENTS"

@Throws(
    IOException::class,
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    NoSuchPaddingException::class
)
fun calculateMeasurements(
    betas: Betas,
    renderScript: RenderScript,
    jointVerticesAbsolutePath : String
): BodyMeasurements {
    val jointVertices = calculateJointVertices(betas, loadJointInformation(jointVerticesAbsolutePath), renderScript)
    // Height runs from joint 15 to the midpoint of joints 10 and 11, not to either of those joints
    // alone.
    val height =
        jointVertices[15].euclideanDistance(Vector.midpoint(jointVertices[10], jointVertices[11]))
    val torsoLength =
        jointVertices[0].euclideanDistance(jointVertices[12])
    val rightArmLength =
        jointVertices[17].euclideanDistance(jointVertices[23])
    val leftArmLength =
        jointVertices[16].euclideanDistance(jointVertices[22])
    val rightLegLength =
        jointVertices[2].euclideanDistance(jointVertices[11])
    val leftLegLength =
        jointVertices[1].euclideanDistance(jointVertices[10])

    return BodyMeasurements(
        height,
        torsoLength,
        rightArmLength,
        leftArmLength,
        rightLegLength,
        leftLegLength
    )
}

fun calculateJointVertices(
    betas: Betas,
    jointInformation: JointInformation,
    renderScript: RenderScript
): List<Vector> {
    val f32 = Element.F32(renderScript)
    // The matrix has betas.values.size columns and 72 rows, one row for each coordinate of the 24
    // joints.
    val jointMatricesAllocation = Allocation.createTyped(
        renderScript,
        Type.createXY(renderScript, f32, betas.values.size, 24 * 3)
    )
    // JointMatrix must be non-null and hold at least that many floats in row order; a field
    // missing from the JSON fails at the !! with a NullPointerException.
    jointMatricesAllocation.copy2DRangeFrom(
        0,
        0,
        betas.values.size,
        24 * 3,
        jointInformation.JointMatrix!!
    )

    // A fresh allocation is loaded with the bias so that the BLAS call can overwrite it without
    // changing jointInformation.
    val jointBiasAllocation = Allocation.createTyped(
        renderScript,
        Type.createXY(renderScript, f32, 24 * 3, 1)
    )
    jointBiasAllocation.copy2DRangeFrom(0, 0, 24 * 3, 1, jointInformation.JointBias!!)

    // With alpha 1 and beta 1, SGEMV writes bias plus matrix times betas into jointBiasAllocation;
    // the betas vector length, 300 by default, must equal the matrix column count.
    val intrinsicBLAS = ScriptIntrinsicBLAS.create(renderScript)

    // perform sgemv -> y += A * B
    // (M x N) (M) (N)
    intrinsicBLAS.SGEMV(
        ScriptIntrinsicBLAS.NO_TRANSPOSE,
        1f,
        jointMatricesAllocation, // matrix
        betas.toAllocationVector(renderScript), // vector
        1,
        1f,
        jointBiasAllocation, // result vector
        1
    )

    // [X_1 .... X_24, Y_1 .... Y_24, Z_1 .... Z_24]
    val vertexOutput = FloatArray(24 * 3)
    jointBiasAllocation.copy2DRangeTo(0, 0, 24 * 3, 1, vertexOutput)

    val jointVertices = mutableListOf<Vector>()
    for (i in 0 until 24) {
        // The output is grouped by axis, so joint i takes entries i, i+24 and i+48; for example,
        // joint 1 uses 1, 25 and 49.
        jointVertices.add(Vector(vertexOutput[i], vertexOutput[i + 24], vertexOutput[i + 48]))
    }

    return jointVertices
}

@Throws(
    IOException::class,
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    NoSuchPaddingException::class
)
/**
 * Decrypts the file at an absolute path with the shared keys, reads all of it as text and maps the
 * JSON onto JointInformation with Gson.
 */
fun loadJointInformation(fileName: String): JointInformation {
    AxleLog.debug(TAG, "Opening joint matrices file from absolute path")
    val inputStream: InputStream = AES256.openWithoutAssetManager(
        fileName,
        BodyModelKeys.encryptionKeys.aes,
        BodyModelKeys.encryptionKeys.iv
    )
    val jointInformationString = BufferedReader(inputStream.reader()).readText()
    return Gson().fromJson(jointInformationString, JointInformation::class.java)
}
