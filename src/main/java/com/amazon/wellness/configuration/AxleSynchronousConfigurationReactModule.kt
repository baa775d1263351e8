/*
 * Lets JavaScript store short string settings in private SharedPreferences and read them back as
 * module constants. setValue checks the key against RegisteredKeys and the value's length, then
 * writes inside a coroutine launched on the module scope. getConstants reads the stored value at
 * call time, so a later write is absent from a map it already returned.
 */
package com.amazon.wellness.configuration

import android.content.Context

import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

const val LOG_TAG = "AxleSynchronousConfiguration"

/**
 * Compares exact, case-sensitive constant names. For example, "AURA_LITE_FEATURE_TREATMENT"
 * passes, but a lowercase spelling fails.
 */
inline fun <reified T : Enum<T>> enumContains(name: String): Boolean = enumValues<T>().any { it.name == name }

class AxleSynchronousConfigurationReactModule(reactContext: ReactApplicationContext) :
  ScopedReactModule(reactContext, Dispatchers.Default) {
    private val sharedPreferences =
      reactContext.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE)

    override fun getName() = LOG_TAG

    private fun getValue(key:String):String{
      // A missing key becomes an empty string, and so does a null.
      return sharedPreferences.getString(key, "") ?: ""
    }

    @ReactMethod
    fun setValue(key: String,
                 value:String) = launch {
      if (!enumContains<RegisteredKeys>(key)){
        AxleLog.error(LOG_TAG, "unknown key [$key] sent to AxleConfiguration:setValue" )
        return@launch
      }
      // Length counts UTF-16 chars, so 10 chars are stored, while 11 are logged and dropped.
      if (value.length > 10){
        AxleLog.error(LOG_TAG, "value for key [$key] is longer than 10 character limit: [$value]")
        return@launch
      }
      with(sharedPreferences.edit()) {
        putString(
          key,
          value
        )
        // commit blocks until the write finishes, inside the launched coroutine.
        commit()
      }
    }

    override fun getConstants() = mapOf(
      RegisteredKeys.AURA_LITE_FEATURE_TREATMENT.name to getValue(
        RegisteredKeys.AURA_LITE_FEATURE_TREATMENT.name
      )
    )
}
