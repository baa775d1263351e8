/*
 * Persists one enrollment flag as a boolean in a private SharedPreferences file, the same file
 * HistoricalDataMetaDataPersistor uses, under a separate key. Callers get one process-wide
 * instance through getInstance, then read the flag with getIsEnrolled and write it with
 * setIsEnrolled. A read before any write yields false.
 */
package com.amazon.sentiment.enrollment

import android.content.Context
import android.content.SharedPreferences

import com.amazon.sentiment.instrumentation.Logger

class EnrollmentStatusPersistor(private val context: Context) {
    private val sharedPref: SharedPreferences =
        context.getSharedPreferences(
            "com.amazon.sentiment.VBMEnrollment",
            Context.MODE_PRIVATE
        )

    companion object {
        private var instance: EnrollmentStatusPersistor? = null

        // Synchronized so that concurrent first calls create only one instance. Every later call
        // returns that instance and ignores the context it passes.
        @Synchronized
        fun getInstance(context: Context): EnrollmentStatusPersistor {
            return instance ?: EnrollmentStatusPersistor(context).also {
                instance = it
            }
        }

        private const val isEnrolledKey = "com.amazon.sentiment.isVBMEnrolled"
        private const val isEnrolledDefValue = false
    }

    fun getIsEnrolled(): Boolean {
        // The key is checked before reading so the log can tell a never-written key from a stored
        // false.
        return if (!sharedPref.contains(isEnrolledKey)) {
            Logger.d(
                "VBMEnrollStatePersistor",
                "isEnrolled preference key does not exist, return default value isEnrolled=${isEnrolledDefValue}"
            )
            isEnrolledDefValue
        } else {
            val isEnrolledFromCache = sharedPref.getBoolean(isEnrolledKey, isEnrolledDefValue)
            Logger.d("VBMEnrollStatePersistor", "Get isEnrolled from local storage: $isEnrolledFromCache")
            isEnrolledFromCache;
        }
    }

    fun setIsEnrolled(isEnrolled: Boolean): Boolean {
        Logger.d("VBMEnrollStatePersistor", "Setting isEnrolled = $isEnrolled in sharedPreference")
        val editor = sharedPref.edit()

        editor.putBoolean(isEnrolledKey, isEnrolled)
        return editor.commit()
    }
}
