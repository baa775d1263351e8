/*
 * Decrypts the body-model data into memory. readBasis turns a file at an absolute path into a
 * RenderScript allocation 50 wide and 20670 tall, and readBias turns a per-gender asset into a
 * float array of 20670 values. Both open an AES256 stream with the same key and IV from
 * BodyModelKeys and pass it to readFloats, which reads an exact count of little-endian floats.
 */
@file:JvmName("BetaTransformerKt")

package com.amazon.axle.vbc.bodymodel.slider

import android.content.res.AssetManager
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.Type

import com.amazon.axle.vbc.bodymodel.BodyModelKeys
import com.amazon.axle.vbc.bodymodel.model.Gender
import com.amazon.axle.vbc.util.AES256

import java.io.DataInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.NoSuchPaddingException

/** Gives us 20670 = (6890 verts * 3 dims). */
private const val rowsInBasisMatrix = 20670

/** Gives us 1033500 = (20670 rows * 50 betas). */
private const val floatsInBasisFile = rowsInBasisMatrix * 50

/**
 * Expects the file to be a binary of [rowsInBasisMatrix] * 50 floats in iterated by column,
 * then row in little endian format.
 */
@Throws(
    IOException::class,
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    NoSuchPaddingException::class
)
internal fun readBasis(
    renderScript: RenderScript,
    sm42TrisBasisVAbsolutePath: String
): Allocation {
    // The use block closes the decrypting stream even if readFloats throws; the basis needs
    // 1033500 floats, so 4134000 decrypted bytes.
    val floats = AES256.openWithoutAssetManager(
        path = sm42TrisBasisVAbsolutePath,
        secretKey = BodyModelKeys.encryptionKeys.aes,
        iv = BodyModelKeys.encryptionKeys.iv
    ).use {
        readFloats(
            inputStream = DataInputStream(it),
            byteOrder = ByteOrder.LITTLE_ENDIAN,
            numberOfFloats = floatsInBasisFile
        )
    }
    // X holds the 50 beta columns and Y the 20670 coordinate rows, the shape BetaTransformer
    // passes to SGEMM.
    val basisType = Type.createXY(
        renderScript,
        Element.F32(renderScript),
        50,
        rowsInBasisMatrix,
    )
    return Allocation.createTyped(
        renderScript,
        basisType,
    ).apply {
        // X varies fastest during the copy, so file float k lands at column k % 50, row k / 50;
        // for example, float 51 goes to column 1 of row 1.
        copy2DRangeFrom(0, 0, 50, rowsInBasisMatrix, floats)
    }
}

/** Gives us 20670 = (6890 verts * 3 dims). */
private const val floatsInBiasFile = rowsInBasisMatrix

/**
 * Expects the file to be a binary of [rowsInBasisMatrix] floats in iterated by column,
 * then row in little endian format.
 */
@Throws(
    IOException::class,
    InvalidAlgorithmParameterException::class,
    InvalidKeyException::class,
    NoSuchAlgorithmException::class,
    BadPaddingException::class,
    NoSuchPaddingException::class
)
internal fun readBias(
    assets: AssetManager, gender: Gender
): FloatArray {
    // The when has no else, so it must cover every Gender value.
    val path = when(gender) {
        Gender.MALE -> "bodymodel/sm4-2_male_tris_bias.bin.enc"
        Gender.FEMALE -> "bodymodel/sm4-2_female_tris_bias.bin.enc"
    }
    return AES256.open(
        assets,
        path,
        BodyModelKeys.encryptionKeys.aes,
        BodyModelKeys.encryptionKeys.iv
    ).use {
        readFloats(
            inputStream = DataInputStream(it),
            byteOrder = ByteOrder.LITTLE_ENDIAN,
            numberOfFloats = floatsInBiasFile
        )
    }
}

@Throws(IOException::class)
private fun readFloats(inputStream: DataInputStream, byteOrder: ByteOrder, numberOfFloats: Int): FloatArray {
    val bytesInPosAndNegFile = numberOfFloats * 4
    val byteArray = ByteArray(bytesInPosAndNegFile)
    // readFully throws EOFException if the stream ends before all bytes arrive, and any bytes past
    // the requested count stay unread.
    inputStream.readFully(byteArray)
    val floatArray = FloatArray(numberOfFloats)
    // The order must be set before asFloatBuffer, because the float view keeps the byte order the
    // buffer has when the view is made; the indexing call is a bulk get into floatArray.
    ByteBuffer.wrap(byteArray)
        .order(byteOrder)
        .asFloatBuffer()[floatArray]
    return floatArray
}
