/*
 * Turns encrypted JSON configs and model files from the app's assets into ModelParams and into
 * BiMaps between enum types and model output indices. Each public loader decrypts its config
 * through loadAndDecryptJSONConfig. The two index loaders keep their first result in a field of
 * the object and return it on later calls, whatever path or keys are passed. Decryption and JSON
 * errors propagate to the caller.
 */
package com.amazon.axle.vbc.vision.model

import android.content.res.AssetManager
import com.amazon.axle.vbc.util.EncryptionKeys
import com.amazon.axle.vbc.util.decryptFileAsByteBuffer
import com.amazon.axle.vbc.util.decryptTextFile
import com.amazon.axle.vbc.vision.heuristics.frameextraction.FrameType
import com.amazon.axle.vbc.vision.model.data.ModelParams
import com.google.common.collect.BiMap
import com.google.common.collect.EnumHashBiMap
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import javax.crypto.BadPaddingException
import javax.crypto.NoSuchPaddingException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Loads vision model parameters and index mappings from encrypted asset configs, caching the
 * index mappings after the first load.
 */
object VisionModelLoader {
    fun loadModelParams(
            assetManager: AssetManager,
            configPath: String,
            keys: EncryptionKeys
    ): ModelParams {
        val jsonConfig = loadAndDecryptJSONConfig(assetManager, configPath, keys)
        // Decode the json-encoded stuff
        val modelSection = jsonConfig.getJSONObject("model")
        val tflitePath = modelSection.getJSONObject("path").getString("tflite")
        val metaSection = jsonConfig.getJSONObject("metadata")
        val inputSection = metaSection.getJSONObject("input")
        val inputDims = inputSection.getJSONArray("input_dims")
        val inType = inputSection.getString("input_type")
        val outputSection = metaSection.getJSONObject("output")
        val outputDims = outputSection.getJSONArray("output_dims")

        // Now extract the real data
        val name = modelSection.getString("name")
        // The version keeps one decimal place, so a version of 2 becomes 2.0.
        val version = DecimalFormat("0.0").format(modelSection.getDouble("version"))
        // input_dims is read as batch, height, width and channels, in that order.
        val iWidth = inputDims.getInt(2)
        val iHeight = inputDims.getInt(1)
        val iBatchSize = inputDims.getInt(0)
        val iChannels = inputDims.getInt(3)
        // An input_type of exactly float means four bytes per channel; any other value means one.
        val bytesPerChannel = if ("float" == inType) 4 else 1
        val oDims = loadJSONArray(outputDims)
        val oBatchSize = oDims[0]
        // The tflite path inside the config names another encrypted asset, decrypted with the same
        // keys.
        val tfliteModel = decryptFileAsByteBuffer(assetManager, tflitePath, keys)

        // Arguments are positional, so height before width here must match the order of the
        // ModelParams constructor.
        return ModelParams(
                name,
                version,
                iHeight,
                iWidth,
                iBatchSize,
                iChannels,
                bytesPerChannel,
                oDims,
                oBatchSize,
                tfliteModel
        )
    }

    private var landmarkerIndices: BiMap<LandmarkType, Int>? = null

    fun loadLandmarkerIndices(
            assetManager: AssetManager,
            configPath: String,
            keys: EncryptionKeys
    ): BiMap<LandmarkType, Int> {
        val jsonConfig = loadAndDecryptJSONConfig(assetManager, configPath, keys)
        val jsonIndices = jsonConfig.getJSONObject("landmarks")
        // The config is decrypted and its landmarks object read before the cache check, so an
        // unreadable file fails even when a cached map exists.
        if (null != landmarkerIndices) {
            return landmarkerIndices!!
        }
        landmarkerIndices = EnumHashBiMap.create(LandmarkType::class.java)
        // Every LandmarkType label must be a key in the JSON or getInt throws JSONException, and
        // two types that share one index make the BiMap throw IllegalArgumentException.
        for (type in LandmarkType.values()) {
            landmarkerIndices!!.put(type, jsonIndices.getInt(type.label))
        }
        return landmarkerIndices!!
    }

    private var classifierIndices: BiMap<FrameType, Int>? = null

    fun loadClassifierIndices(
            assetManager: AssetManager,
            configPath: String,
            keys: EncryptionKeys
    ): BiMap<FrameType, Int> {
        val jsonConfig = loadAndDecryptJSONConfig(assetManager, configPath, keys)
        val jsonIndices = jsonConfig.getJSONObject("classes")
        if (null != classifierIndices) {
            return classifierIndices!!
        }
        classifierIndices = EnumHashBiMap.create(FrameType::class.java)
        // The same rules as for the landmark map hold here: each FrameType label must appear under
        // classes with its own distinct index.
        for (type in FrameType.values()) {
            classifierIndices!!.put(type, jsonIndices.getInt(type.label))
        }
        return classifierIndices!!
    }

    @Throws(
            IOException::class,
            JSONException::class,
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            NoSuchPaddingException::class
    )
    private fun loadAndDecryptJSONConfig(
            assetManager: AssetManager,
            path: String,
            keys: EncryptionKeys
    ): JSONObject {
        return JSONObject(decryptTextFile(assetManager, path, keys))
    }

    @Throws(JSONException::class)
    private fun loadJSONArray(jsonArray: JSONArray): IntArray {
        // Copies each element as an int, so [1, 10] becomes an IntArray of 1 and 10; an element
        // that cannot be read as a number throws JSONException.
        val ret = IntArray(jsonArray.length())
        for (i in ret.indices) {
            ret[i] = jsonArray.getInt(i)
        }
        return ret
    }
}
