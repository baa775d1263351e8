/*
 * Stores one flag recording whether historical data exists, as a boolean in the same private
 * SharedPreferences file that EnrollmentStatusPersistor uses, under its own key. One shared
 * instance comes from getInstance. getHasVbmHistoricalData reads the flag and falls back to false
 * when it was never written, and setHasVbmHistoricalData writes it.
 */
package com.amazon.sentiment.enrollment

import android.content.Context
import android.content.SharedPreferences

import com.amazon.sentiment.instrumentation.Logger

class HistoricalDataMetaDataPersistor(private val context: Context) {
    private val sharedPref: SharedPreferences =
        context.getSharedPreferences("com.amazon.sentiment.VBMEnrollment", Context.MODE_PRIVATE)

    companion object {
        private var instance: HistoricalDataMetaDataPersistor? = null

        // Only the first call's context is used. Every later call returns that cached instance.
        @Synchronized
        fun getInstance(context: Context): HistoricalDataMetaDataPersistor {
            return instance ?: HistoricalDataMetaDataPersistor(context).also { instance = it }
        }

        private const val hasVbmHistoricalDataKey = "com.amazon.sentiment.hasVbmHistoricalData"
        private const val hasVbmHistoricalDataDefValue = false
    }

    fun getHasVbmHistoricalData(): Boolean {
        return if (!sharedPref.contains(hasVbmHistoricalDataKey)) {
            Logger.d(
                "HasHistorcDataPersistor",
                "hasVbmHistoricalData preference key does not exist, return default value hasVbmHistoricalData=${hasVbmHistoricalDataDefValue}"
            )
            hasVbmHistoricalDataDefValue
        } else {
            val hasHistoricalData =
                sharedPref.getBoolean(hasVbmHistoricalDataKey, hasVbmHistoricalDataDefValue)
            Logger.d("HasHistorcDataPersistor", "Get hasVbmHistoricalData from local storage: $hasHistoricalData")
            hasHistoricalData;
        }
    }

    fun setHasVbmHistoricalData(value: Boolean): Boolean {
        val editor = sharedPref.edit()
        editor.putBoolean(hasVbmHistoricalDataKey, value)
        // commit writes synchronously on the calling thread and returns false if the value could
        // not be persisted.
        return editor.commit()
    }
}
