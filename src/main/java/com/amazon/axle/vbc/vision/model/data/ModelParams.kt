/*
 * Bundles a model's name, version, input shape, output dimensions and model bytes in one immutable
 * holder.
 */
package com.amazon.axle.vbc.vision.model.data

import java.nio.ByteBuffer

/**
 * This is a plain class rather than a data class, so two instances are equal only when they are
 * the same object.
 */
class ModelParams(
    val modelName: String,
    val modelVersion: String,
    val inputWidth: Int,
    val inputHeight: Int,
    val inputBatchSize: Int,
    val inputChannels: Int,
    val bytesPerChannel: Int,
    val outputDims: IntArray,
    val outputBatchSize: Int,
    val tfliteModel: ByteBuffer

)
