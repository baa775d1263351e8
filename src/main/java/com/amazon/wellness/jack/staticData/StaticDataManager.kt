/*
 * Loads JSON files from the app's StaticData assets folder and hands them to React Native
 * JavaScript as flat string maps. Both bridge getters go through safeReadStaticData, which falls
 * back to an empty map on any exception, so each promise is resolved and never rejected.
 */
package com.amazon.wellness.jack.staticData

import android.util.Log
import com.amazonaws.com.google.gson.Gson
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import java.io.IOException
import java.io.InputStream

class StaticDataManager(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    companion object {
        private val TAG = StaticDataManager::class.simpleName
    }

    override fun getName(): String {
        // JavaScript finds this module under this name, so changing it breaks callers.
        return "StaticDataManager"
    }

    @ReactMethod
    fun getStaticTexts(promise: Promise) {
        Log.i(TAG, "Reading static texts")
        promise.resolve(safeReadStaticData("Texts.json"))
    }

    @ReactMethod
    fun getStaticConsts(promise: Promise) {
        Log.i(TAG, "Reading static consts")
        promise.resolve(safeReadStaticData("Consts.json"))
    }

    private fun safeReadStaticData(fileName: String): WritableNativeMap {
        // Stays empty if readJson throws, for example on a non-string value.
        var map = WritableNativeMap()
        try {
            map = readJson(fileName)
        } catch (e: Exception) {
            Log.e(TAG, "Exception on readJson: $e")
        }
        return map
    }

    private fun readJson(fileName: String): WritableNativeMap {
        // Path relative to the assets root, for example StaticData/Texts.json.
        val filePath = "StaticData/$fileName"
        val `is`: InputStream
        try {
            `is` = reactApplicationContext.assets.open(filePath)
        } catch (e: IOException) {
            Log.w(TAG, "JSON file '$fileName' is not available")
            return WritableNativeMap()
        }
        val text: String
        try {
            text = `is`.bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            Log.e(TAG, "Error in reading static data", e)
            return WritableNativeMap()
        }
        val parsedMap: Map<*, *> = Gson().fromJson(text, Map::class.java)
        val writableMap = WritableNativeMap()
        for ((key, value) in parsedMap) {
            // Every value must be a JSON string; a number such as 2 parses as a Double, so the
            // cast throws and the whole result becomes empty.
            writableMap.putString(key as String, value as String)
        }
        return writableMap
    }
}
