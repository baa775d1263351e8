/*
 * Wraps one private SharedPreferences file as a typed key-value store whose keys come from
 * UserSetting. Each setter first reads the stored value and returns true without writing when it
 * equals the new one. Otherwise it writes through an Editor and returns the result of the
 * synchronous commit(). Getters log the lookup and fall back to a default, an empty set or null
 * when the key is absent, and deleteValue edits only when the key exists. Every call reads or
 * writes the preferences object directly, so instances opened with the same file name work on the
 * same data.
 */
package com.amazon.sentiment.settings

import android.content.Context
import android.content.SharedPreferences
import com.amazon.sentiment.instrumentation.Logger

class LocalUserSettings(private val context: Context) {

    companion object {
        const val TAG = "VbmLocalUserSettings"

        // Shared preferences file name
        const val SP_VBM_USER_SETTINGS: String = "com.amazon.sentiment.userSettings"

    }

    /**
     * Opened once per instance in MODE_PRIVATE under SP_VBM_USER_SETTINGS; every read and write
     * below uses this one file.
     */
    private val sharedPrefs =
        context.getSharedPreferences(SP_VBM_USER_SETTINGS, Context.MODE_PRIVATE)

    /**
     * Set a string value for the given user setting.
     */
    fun setStringValue(userSetting: UserSetting, value: String): Boolean {
        Logger.d(
            TAG,
            "Setting key: ${userSetting.key} value: $value to sharedPreferences"
        )

        // A missing key reads as null, which never equals the non-null value, so the first write
        // for a key always reaches commit().
        val persistedValue = sharedPrefs.getString(userSetting.key, null)
        if (persistedValue == value) {
            Logger.d(
                TAG,
                "Previously persisted value is the same as the updated one for key: ${userSetting.key}"
            )
            return true
        }

        // apply here is Kotlin's scope function and returns the Editor, not Editor.apply(); let
        // then calls commit(), which writes synchronously and returns false if storing failed.
        sharedPrefs.edit().apply {
            putString(userSetting.key, value)
        }.let {
            return it.commit()
        }
    }


    /**
     * Get a string value for the given user setting.
     * Read from key-value store and supply the given defaultValue
     * if no value exists.
     */
    fun getStringValue(userSetting: UserSetting, defaultValue: String): String {
        // This check only logs; the returned value still comes from getString with defaultValue.
        if (!sharedPrefs.contains(userSetting.key)) {
            Logger.d(
                TAG,
                "Key: ${userSetting.key} does not exist, returning default: $defaultValue"
            )
        }

        val stringValue = sharedPrefs.getString(
            userSetting.key,
            defaultValue
        )

        // getString is a platform call typed as nullable, so the elvis keeps the result non-null.
        // For example, an absent key with default "x" yields "x".
        val result = stringValue ?: defaultValue

        Logger.d(
            TAG,
            "Get key: ${userSetting.key}, value: $result from sharedPreferences:"
        )
        return result
    }

    /**
     * Set a boolean value for the given user setting.
     */
    fun setBooleanValue(userSetting: UserSetting, value: Boolean): Boolean {
        Logger.d(
            TAG,
            "Setting key: ${userSetting.key} value: $value to sharedPreferences"
        )
        // Uses the nullable read so that an absent key (null) differs from false:
        // setBooleanValue(key, false) on an empty file still writes, while a stored false returns
        // true without writing.
        val persistedValue = getNullableBooleanValue(userSetting)
        if (persistedValue == value) {
            Logger.d(
                TAG,
                "Previously persisted value is the same as the updated one for key: ${userSetting.key}"
            )
            return true
        }
        sharedPrefs.edit().apply {
            putBoolean(userSetting.key, value)
        }.let {
            return it.commit()
        }
    }


    /**
     * Get a nullable boolean value for the given user setting.
     */
    fun getNullableBooleanValue(userSetting: UserSetting): Boolean? {
        // Return null if no value exists in the key-value store
        if (!sharedPrefs.contains(userSetting.key)) {
            Logger.d(
                TAG,
                "Key: ${userSetting.key} does not exist, returning null"
            )
            return null
        }

        // getBoolean alone cannot tell an absent key from false, which is why the contains check
        // above returns null first; this false default is not reached for an absent key.
        val booleanValue = sharedPrefs.getBoolean(
            userSetting.key,
            false
        )

        Logger.d(
            TAG,
            "Get key: ${userSetting.key}, value: $booleanValue from sharedPreferences:"
        )
        return booleanValue
    }

    fun getNullableStringValue(userSetting: UserSetting): String? {
        // There is no contains check here, so an absent key returns null directly.
        val value = sharedPrefs.getString(userSetting.key, null)
        Logger.d(
            TAG,
            "Get key: ${userSetting.key}, value: $value from sharedPreferences:"
        )
        return value
    }

    fun setStringSet(userSetting: UserSetting, stringSet: Set<String>): Boolean {
        Logger.d(
            TAG,
            "Setting key: ${userSetting.key}, stringSet: $stringSet to sharedPreferences"
        )

        val persistedValue = sharedPrefs.getStringSet(userSetting.key, null)
        // Set equality ignores order, so {"a","b"} matches a stored {"b","a"} and nothing is
        // written.
        if (persistedValue == stringSet) {
            Logger.d(
                TAG,
                "Previously persisted stringSet is the same as the updated one for key: ${userSetting.key}"
            )
            return true
        }

        sharedPrefs.edit().apply {
            putStringSet(userSetting.key, stringSet)
        }.let {
            return it.commit()
        }
    }

    fun getStringSet(userSetting: UserSetting): Set<String> {
        if (!sharedPrefs.contains(userSetting.key)) {
            Logger.d(
                TAG,
                "Key: ${userSetting.key} does not exist"
            )
        }
        // An absent key yields the empty-set default, so callers cannot tell an absent key from a
        // stored empty set.
        val value = sharedPrefs.getStringSet(userSetting.key, setOf())

        val result = value ?: setOf()

        Logger.d(
            TAG,
            "Get key: ${userSetting.key}, values: $result, and values.size: ${result.size} from sharedPreferences"
        )
        return value ?: setOf()
    }

    /**
     * Deletes the value for a user setting in the local key-value store.
     * @return true if the value was successfully deleted, false otherwise
     */
    fun deleteValue(userSetting: UserSetting): Boolean {
        Logger.d(TAG, "Deleting key: ${userSetting.key} from local storage")
        // Edits only when the key exists, then removes it and returns the commit result.
        if (sharedPrefs.contains(userSetting.key)) {
            sharedPrefs.edit().apply {
                remove(userSetting.key)
            }.let {
                return it.commit()
            }
        }
        // An absent key counts as already deleted, so repeated deletes return true.
        return true
    }
}
